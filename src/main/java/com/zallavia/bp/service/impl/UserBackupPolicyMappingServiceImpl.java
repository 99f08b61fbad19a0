/*
 * Maps users to backup, sync and Office backup policies, and reads those mappings back for paged
 * admin screens and counts. Writes go through savePolicyMapping or the two ODB helpers. They look
 * the user up through the user DAO, update the user's policy fields and the device backup
 * overview, and the public save methods then add an audit entry. Users that cannot be found are
 * gathered into a comma-separated string. In savePolicyMapping that string is also written out as
 * an .xlsx report of failed names under the mount point's reports folder. The read methods build
 * UserBackupPolicyMappingElement lists and pair them with the names of all policies of the
 * requested type.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.DeviceBackupElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UserBackupPolicyMappingServiceImpl implements UserBackupPolicyMappingService{
	
	private static Logger logger = Logger.getLogger(UserBackupPolicyMappingServiceImpl.class);

	@Resource private BackupPolicyDao backupPolicyDao;
	
	@Resource private SyncPolicyDao syncPolicyDao;
	
	@Resource private UserDao userDao;
	
	@Resource private DeviceDao deviceDao;
	
	@Resource private AuditHistoryDao auditHistoryDao;
	
	/**
	 * Serves every Office backup path: policy lookup in the six-argument ODB save and the full
	 * policy list in getODBPolicyElements.
	 */
	@Resource
	private OfficeBackupPolicyDao oneDriveBackupPolicyDao;

	@Override
	public void saveUserBackupPolicyMapping(int cloudId, String cloudName, DeviceBackupElement deviceBackupElement) {
		String backupPolicyName = deviceBackupElement.getBackupPolicyName();
		String userName = deviceBackupElement.getUserName();
		savePolicyMapping(cloudId, cloudName, backupPolicyName, userName, "", "backupPolicy");
		
	}
	
	/**
	 * Prefix for the messages logged when the report helpers catch an exception.
	 */
	private final static String EXCEPTION = " Exception  :";
	
	/**
	 * Assigns newpolicyName to one user and returns the running list of unassigned names:
	 * previousUnassignedUsers, plus userName when no user is found. Example: previous "a" and
	 * missing user "b" give "a,b"; previous "" gives "b". The report is rebuilt from the whole
	 * returned string, so in a batch each later call rewrites the file with every missing name so
	 * far.
	 */
	private String savePolicyMapping(int cloudId, String cloudName, String newpolicyName, String userName, String previousUnassignedUsers, String policyType) {
		String unAssignedUsers = previousUnassignedUsers;
		List<String> failedUserNames = new ArrayList<String>();
		User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
		if (user != null) {
			userName = user.getUserName();
			BackupPolicy backupPolicy = null;
			SyncPolicy syncPolicy = null;
			logger.debug("policy type:" +policyType);
			// Any policyType other than "backupPolicy" (compared case-insensitively) is handled as
			// a sync policy.
			if("backupPolicy".equalsIgnoreCase(policyType)) {
				backupPolicy = backupPolicyDao.getBackupPolicy(cloudId, cloudName, newpolicyName);
				// Assigning a legal-hold backup policy clears the user's admin flag and saves the
				// user before the mapping itself is written.
				if(backupPolicy.isLegalHoldEnabled() && (user.isAdmin())){
					user.setAdmin(false);
					userDao.saveUser(cloudId, cloudName, user);
					deviceDao.updatePolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName);
				}
			} else {
				syncPolicy = syncPolicyDao.getSyncPolicy(cloudId, cloudName, newpolicyName);
			}
			// The type is tested again so that the last-modified timestamp of the policy fetched
			// above is stored with the mapping; isPolicyModified and isUserPolicyMapped later
			// compare against that stored time.
			if("backupPolicy".equalsIgnoreCase(policyType)) {
				userDao.updateUserPolicy(cloudId, newpolicyName, user.getUserId(), "backupPolicy", backupPolicy.getLastModifiedTimestamp());
				deviceDao.updatePolicyNameInDeviceBkpOverview(cloudId, user.getUserName(), newpolicyName);
			} else {
				userDao.updateUserPolicy(cloudId, newpolicyName, user.getUserId(),"syncPolicy", syncPolicy.getLastModifiedTimestamp());
			}
		} else {
			logger.debug(" user does not exist .... " + userName);			
			// The first missing name is added without a leading comma, so the string never starts
			// with one.
			if (StringUtils.isEmpty(unAssignedUsers)) {
				unAssignedUsers = unAssignedUsers + userName;
			} else {
				unAssignedUsers = unAssignedUsers + "," + userName;
			}
		}		
		// The accumulated string is split back on commas, giving one report row per name.
		if (!StringUtils.isEmpty(unAssignedUsers)) {
			System.out.println(unAssignedUsers);
			failedUserNames.addAll(Arrays.asList(unAssignedUsers.split(",")));
			logger.debug("failedUserNames.." +failedUserNames.size());
			createUsersExcelMappingFail(cloudId, failedUserNames);
		}
		return unAssignedUsers;
	}

	@Override
	public Boolean isPolicyModified(int cloudId, String cloudName, String userName, Long lastModifiedTimeVal) {
		boolean isPolicyModified = false;
		User user =  userDao.getUserByName(cloudId,userName);
		if(user != null && !StringUtils.isEmpty(user.getPolicyName())){
			long userPolicyModifiedTime =   user.getPolicyModifiedTime();
			BackupPolicy bkpPolicy = userDao.getBackupPolicyByPolicyName(cloudId,user.getPolicyName());
			if(bkpPolicy != null ){
				long policyModifiedTime = bkpPolicy.getLastModifiedTimestamp();
				if(policyModifiedTime >= userPolicyModifiedTime){
					isPolicyModified=true;
					return isPolicyModified;
				}
			}
		}
		return isPolicyModified;
	} 
	

	@Override
	public boolean isUserPolicyMapped(int cloudId, String cloudName,
			String userName, String policyType) {
		logger.debug("policy type:" +policyType);
		boolean isPolicyModified = false;
		User user =  userDao.getUserByName(cloudId,userName);
		if("backupPolicy".equalsIgnoreCase(policyType)) {
			if(user != null && !StringUtils.isEmpty(user.getPolicyName())){
				long userPolicyModifiedTime =   user.getPolicyModifiedTime();
				BackupPolicy bkpPolicy = userDao.getBackupPolicyByPolicyName(cloudId,user.getPolicyName());
				if(bkpPolicy != null ){
					long policyModifiedTime = bkpPolicy.getLastModifiedTimestamp();
					if(policyModifiedTime >= userPolicyModifiedTime){
						isPolicyModified=true;
						return isPolicyModified;
					}
				}
			}
		}  else {
			if(user != null && !StringUtils.isEmpty(user.getSyncPolicyName())){
				long userPolicyModifiedTime =   user.getSyncPolicyModifiedTime();
				SyncPolicy syncPolicy = userDao.getSyncPolicyByPolicyName(cloudId,user.getSyncPolicyName());
				if(syncPolicy != null ){
					long policyModifiedTime = syncPolicy.getLastModifiedTimestamp();
					if(policyModifiedTime >= userPolicyModifiedTime){
						isPolicyModified=true;
						return isPolicyModified;
					}
				}
			}
		}
		
		return isPolicyModified;
	}

	@Override
	public List<UserBackupPolicyMappingElement> loadAllUserBackupPolicyMappingElements(int cloudId, String cloudName, String policyType) {	
		List<User> users = userDao.getAllUsers(cloudId, cloudName);
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		// Iterates a copy because removeAlreadyMappedUsers removes entries from users inside this
		// loop. Changing the list being iterated would throw ConcurrentModificationException.
		for (User user : new ArrayList<>(users)) {
			UserBackupPolicyMappingElement element  = new UserBackupPolicyMappingElement();
			// The policy column filled depends on policyType; the other stays unset on the
			// element.
			if("backupPolicy".equalsIgnoreCase(policyType)) {
				element.setBackupPolicyName(user.getPolicyName());
			} else {
				element.setSyncPolicyName(user.getSyncPolicyName());
			}			
			String userName = user.getUserName();
			element.setUserName(userName);
			elements.add(element);
			removeAlreadyMappedUsers(users, userName);
		}		
		//to get all login names for users who are not mapped to policies
		for (User user : users) {
			UserBackupPolicyMappingElement element  = new UserBackupPolicyMappingElement();
			if("backupPolicy".equalsIgnoreCase(policyType)) {
				element.setBackupPolicyName("");
			} else {
				element.setSyncPolicyName("");
			}	
			String userName = user.getUserName();
			element.setUserName(userName);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Method to remove already mapped users when getting users to map policies
	 * @param users list of all users
	 * @param userName the user name of the mapped user
	 */
	private void removeAlreadyMappedUsers(List<User> users, String userName) {
		// Scans the whole list and keeps the last user whose name equals userName exactly
		// (case-sensitive), so only that one entry is removed. Nothing happens when no name
		// matches.
		boolean userAlreadyMapped = false;
		User alreadyMappedUser = null;
		for (User user : users) {
			if(user.getUserName().equals(userName)){
				userAlreadyMapped = true;
				alreadyMappedUser = user;
			}
		}
		if(userAlreadyMapped){
			users.remove(alreadyMappedUser);	
		}
	}


	@Override
	public void saveUserPolicyMapping(int cloudId, String cloudName, String userName,
			String newPolicyName, String loginUserName, String policyType, int actionType) {
		savePolicyMapping(cloudId, cloudName, newPolicyName, userName, "", policyType);
		saveStatisticToDatabase(cloudId, cloudName, "assigned " + newPolicyName + " Policy to ", loginUserName, userName, actionType);		
	}
	
	/**
	 * The caller supplies the action text, for example "assigned Gold Policy to ", while the
	 * target user goes separately into the action-on-object field. The source is fixed to "Portal"
	 * and the time is the current epoch milliseconds.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser, String actionOnUser, int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}


	@Override
	public EditUserBackupPolicyMappingElement getPolicyElements(int cloudId, int skipValue, int recordsCount, String policyType,User adminUser) {

		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> userList = new ArrayList<>();
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
	    if(adminUser!=null && adminUser.isReadOnlyAdmin() && "backupPolicy".equalsIgnoreCase(policyType)) {
           List<String> backupPoliciesAdmins = adminUser.getBackupPoliciesAdmin();
           userList = userDao.getAllUsersByPolicyNames(cloudId, backupPoliciesAdmins, false, skipValue, recordsCount);
	    }else if("backupPolicy".equalsIgnoreCase(policyType)) {
		   userList = userDao.getAllUsers(cloudId, true, false, false, skipValue);
	    } else if("syncPolicy".equalsIgnoreCase(policyType)) {
		   userList = userDao.getAllActiveUsers(cloudId, skipValue);
	    }
        logger.debug(" ....USER BP mapping size  ..." +userList.size());
		for (User user : userList) {
			// Null or inactive users are skipped, so a page can hold fewer elements than the DAO
			// returned.
			if(user!=null && user.isActive()) {
				String policyName = "";
				UserBackupPolicyMappingElement element  = new UserBackupPolicyMappingElement();
				if("backupPolicy".equalsIgnoreCase(policyType)) {
					policyName =user.getPolicyName();
					element.setBackupPolicyName(policyName);	
				} else if("syncPolicy".equalsIgnoreCase(policyType)) {
					policyName = user.getSyncPolicyName();
					element.setSyncPolicyName(policyName);	
				}
				String userName = user.getUserName();
				element.setUserName(userName);	
				logger.debug(policyName +" ....USER AND BP ..." +userName);
				elements.add(element);
			}			
		}
		List<String> policyNamesList;
		if("backupPolicy".equalsIgnoreCase(policyType)) {
			List<BackupPolicy> allPolicies = backupPolicyDao.getAllBackupPolicies(cloudId);	
			// Policies with a null name are dropped, so the list offered for selection holds only
			// real names.
			policyNamesList = allPolicies.stream().filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName()).collect(Collectors.toList());
		} else {
			List<SyncPolicy> allSyncPolicies =	syncPolicyDao.getAllSyncPolicy(cloudId,"");
			policyNamesList = allSyncPolicies.stream().filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName()).collect(Collectors.toList());
		}
		// Makes sure the element always carries a mutable ArrayList, even when no policies exist.
		if(CollectionUtils.isEmpty(policyNamesList)) {
			policyNamesList = new ArrayList<>();
		}
		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(policyNamesList);
		return editUserBackupPolicyMappingElement;
	}
	
	@Override
	public EditUserBackupPolicyMappingElement getBackupPolicyElements(int cloudId, List<String> userNames, String policyType,User adminUser) {
		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> userList = userDao.getAllUsersForNames(cloudId, userNames);
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		for (User user : userList) {
			UserBackupPolicyMappingElement element  = new UserBackupPolicyMappingElement();
			if("backupPolicy".equalsIgnoreCase(policyType)) {
				element.setBackupPolicyName(user.getPolicyName());	
			} else {
				element.setSyncPolicyName(user.getSyncPolicyName());
			}
			String userName = user.getUserName();
			element.setUserName(userName);	
			elements.add(element);
		}
		
		List<String> policyNamesList;
		if("backupPolicy".equalsIgnoreCase(policyType)) {
			List<BackupPolicy> allPolicies = backupPolicyDao.getAllBackupPolicies(cloudId);	
			policyNamesList = allPolicies.stream().filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName()).collect(Collectors.toList());
		} else {
			List<SyncPolicy> allSyncPolicies =	syncPolicyDao.getAllSyncPolicy(cloudId,"");
			policyNamesList = allSyncPolicies.stream().filter(policy -> Objects.nonNull(policy.getPolicyName())).map(policy -> policy.getPolicyName()).collect(Collectors.toList());
		}
		
		if(CollectionUtils.isEmpty(policyNamesList)) {
			policyNamesList = new ArrayList<>();
		}
		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(policyNamesList);
		return editUserBackupPolicyMappingElement;
	}
	
	@Override
	public String updateUserPolicys(int cloudId, List<String> userNames, String policyName, String loginUserName, String policyType, int actionType) {
		String unAssignedUsers = "";
		for (String userName : userNames) {
			unAssignedUsers = savePolicyMapping(cloudId, "", policyName, userName, unAssignedUsers, policyType);
			saveStatisticToDatabase(cloudId, "", "assigned " + policyName + " Policy to ", loginUserName, userName, actionType);			
		}
		return unAssignedUsers;
	}

	@Override
	public EditUserBackupPolicyMappingElement getODBPolicyElements(int cloudId, int skipValue, int recordsCount,User logedInUser) {
		
		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> users = new ArrayList<User>();
				
		if (logedInUser != null && logedInUser.isReadOnlyAdmin()) {
			List<String> backupPoliciesAdmins = logedInUser.getBackupPoliciesAdmin();
			users = userDao.getAllUsersByPolicyNames(cloudId, backupPoliciesAdmins, true, skipValue, recordsCount);
		}else{
			users = userDao.getAllUsers(cloudId, false, false, true, skipValue);
		}
		
		// The DAO result may be empty; a fresh list keeps the loop and the size logging working.
		if(CollectionUtils.isEmpty(users)) {
			users = new ArrayList<>();
		}
		List<UserBackupPolicyMappingElement> elements = new ArrayList<UserBackupPolicyMappingElement>();
		logger.debug(skipValue +" ....USER BP mapping size  ..." +users.size());
		for (User user : users) {
			logger.debug("......odb val ...");
			if (user.isOnedriveBkpEnabled() || user.isExchangeBkpEnabled()) {
				String policyName = "";
				// An empty or null Office policy name is shown as "".
				if (!StringUtils.isEmpty(user.getOdbPolicyName())) {
					policyName = user.getOdbPolicyName();
				}
				UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
				element.setOdbPolicyName(policyName);
				String userName = user.getUserName();
				element.setUserName(userName);
				elements.add(element);
			}
		}
		
		List<OfficeBackupPolicy> allOneDriveBackupPolicies = oneDriveBackupPolicyDao.loadAllOneDriveBackupPolicies(cloudId);
		List<String> backupPolicyNamesList = allOneDriveBackupPolicies.stream().filter(odbPolicy -> Objects.nonNull(odbPolicy.getPolicyName())).map(odbPolicy -> odbPolicy.getPolicyName()).collect(Collectors.toList());
		
		if(CollectionUtils.isEmpty(backupPolicyNamesList)) {
			backupPolicyNamesList = new ArrayList<>();
		}
		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(backupPolicyNamesList);
		logger.debug(elements.size() + "....total odb policy list... "+ backupPolicyNamesList.size());
		return editUserBackupPolicyMappingElement;
	}
	
	@Override
	public void saveODBUserPolicyMapping(int cloudId,String userName, String newPolicyName, String loginUserName,String backupPolicy,int actionTypeValue) {
       
		saveODBPolicyMapping(cloudId,newPolicyName,userName);
		saveStatisticToDatabase(cloudId, "", "assigned "+ newPolicyName	+ " Policy to ", loginUserName, userName, actionTypeValue);
		
	}
	
	/**
	 * Always returns "". A missing user is only logged and never added to any report.
	 */
	private String saveODBPolicyMapping(int cloudId,String newpolicyName, String userName) {
		String unAssignedUsers = "";
		User user = userDao.getUserInfoByName(cloudId,"", userName);
		if (user != null) {
			userDao.updateODBUserPolicy(cloudId, newpolicyName, userName);
			
			deviceDao.updateODBPolicyNameInDeviceBkpOverview(cloudId,user.getUserName(), newpolicyName);
		} else {
			logger.debug(" user does not exist .... " + userName);

		}
		return unAssignedUsers;
	}
	
	@Override
	public String updateUserODBPolicys(int cloudId,List<String> userNames,String policyName, String loginUserName, String policyType,int actionType) {
		String unAssignedUsers = "";
		for (String userName : userNames) {
			unAssignedUsers = saveODBUserPolicyMapping(cloudId,"",policyName,userName,unAssignedUsers,policyType);
			saveStatisticToDatabase(cloudId, "", "assigned " + policyName+ " Policy to ", loginUserName, userName,actionType);
				
		}
		return unAssignedUsers;
	}
	
	private String saveODBUserPolicyMapping(int cloudId,String cloudName,String newpolicyName, String userName, String previousUnassignedUsers, String policyType) {
		String unAssignedUsers = previousUnassignedUsers;
		User user = userDao.getUserInfoByName(cloudId,cloudName, userName);
		if (user != null) {	
			userName = user.getUserName();
			OfficeBackupPolicy odbPolicy = null;
			logger.debug("policy type:" + policyType);
			// Only this type is acted on. For any other type a found user is left unchanged and is
			// not counted as unassigned.
			if ("o365BackupPolicy".equalsIgnoreCase(policyType)) {
				odbPolicy = oneDriveBackupPolicyDao.getOfficeBackupPolicy(cloudId,newpolicyName);
				// As with backup policies, a legal-hold Office policy removes the user's admin
				// flag before the mapping is stored.
				if (odbPolicy.isLegalHoldEnabled() && (user.isAdmin())) {
					user.setAdmin(false);
					userDao.saveUser(cloudId, cloudName, user);
				}
				userDao.updateODBUserPolicy(cloudId, newpolicyName, user.getUserId(), "o365BackupPolicy", odbPolicy.getLastModifiedTimestamp());
				deviceDao.updateODBPolicyNameInDeviceBkpOverview(cloudId,user.getUserName(), newpolicyName);
			}
		} else {
			logger.debug(" user does not exist .... " + userName);
			if (StringUtils.isEmpty(unAssignedUsers)) {
				unAssignedUsers = unAssignedUsers + userName;
			} else {
				unAssignedUsers = unAssignedUsers + "," + userName;
			}
		}
		return unAssignedUsers;
	}
	
	/**
	 * An empty list writes nothing. The workbook is closed by try-with-resources. Any failure
	 * while building or writing is logged, not rethrown, so a report error never undoes the
	 * mapping already saved.
	 */
	private void createUsersExcelMappingFail(int cloudId, List<String> userList) {
		if (!CollectionUtils.isEmpty(userList)) {
			try {
				try (XSSFWorkbook workbook = new XSSFWorkbook()) {
					List<List> recordToAdd = updateUserElementValuesToExcelForMappingFail(userList);
					createExcelForUserXlsx(recordToAdd, workbook);
					writeExcelForUserXlsxForBlackFail(workbook);
				}

			} catch (Exception exception) {
				logger.trace(EXCEPTION + exception);
				logger.error(EXCEPTION + exception.getMessage());
			}
		}
	}
	
	/**
	 * Creates the reports folder if it is absent and then overwrites the same fixed file name each
	 * time, so only the latest failure report is kept.
	 */
	void writeExcelForUserXlsxForBlackFail(XSSFWorkbook workbook) {
		new File(PCHelperConstant.getPropertyFileValueParacloudMountPoint() + "/reports").mkdirs();
		try (FileOutputStream fos = new FileOutputStream(new File(PCHelperConstant.getPropertyFileValueParacloudMountPoint()+"/reports/Users_Policy_Mapping_Fail.xlsx"))) {
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception exception) {
			logger.trace(EXCEPTION + exception);
			logger.error(EXCEPTION + exception.getMessage());
		}
	}
	
	/**
	 * Puts the header first, then one row per name. Example: ["a","b"] becomes [[User ID, Reason],
	 * [a, Invalid User], [b, Invalid User]].
	 */
	private List<List> updateUserElementValuesToExcelForMappingFail(List<String> userList) {
		List<List> recordToAdd = new ArrayList<>();
		List<String> headerRow = createHeaderRowForUserXlsxForBlockFail();
		recordToAdd.add(headerRow);
		for (String userName : userList) {
			recordToAdd.add(loadDataOnRowForUserXlsxForMappingFail(userName));
		}
		return recordToAdd;
	}
	
	List<String> createHeaderRowForUserXlsxForBlockFail() {
		List<String> headerRow = new ArrayList<>();
		headerRow.add("User ID");
		headerRow.add("Reason");
		return headerRow;
	}
	
	List<String> loadDataOnRowForUserXlsxForMappingFail(String userName) {
		List<String> firstRow = new ArrayList<>();
		firstRow.add(userName);
		firstRow.add("Invalid User");
		return firstRow;
	}
	
	/**
	 * Each inner list becomes one row starting at row 0, its values in columns from 0. Only row 0
	 * gets the gold fill and the bold 10-point Arial font. A new style and font are created for
	 * every header cell. Exceptions inside the loop are logged and the sheet keeps the rows
	 * written so far.
	 */
	void createExcelForUserXlsx(List<List> records, XSSFWorkbook workbook) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		int rownum = 0;
		try {
			for (int i = 0; i < records.size(); i++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> values = records.get(i);
				for (int j = 0; j < values.size(); j++) {
					Cell cell = row.createCell(j);
					cell.setCellValue(values.get(j));
					// header row gets a filled, Arial styled cell
					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}

				}

				rownum++;
			}
		} catch (Exception exception) {
			logger.trace(EXCEPTION + exception);
			logger.error(EXCEPTION + exception.getMessage());
		}
	}
	
	/**
	 * Removes null entries in place from the cloud's own detail list, then returns true as soon as
	 * a detail named "Sync Enabled" (case-insensitive) is found.
	 */
	private boolean isSyncEnabledForCloud(Cloud cloud) {
		boolean isSyncEnabled = false;
		List<CloudCustomisableDetails> customisableDetails = cloud.getCloudCustomisableDetails();
		customisableDetails.removeAll(Collections.singleton(null));
		if (!CollectionUtils.isEmpty(customisableDetails)) {
			for (CloudCustomisableDetails cloudPluginDetails : customisableDetails) {
				if ("Sync Enabled".equalsIgnoreCase(cloudPluginDetails.getName())) {
					isSyncEnabled = true;
					break;
				}
			}
		}
		return isSyncEnabled;
	}
	
	@Override
	public long getTotalMapping(Cloud cloud, String policyType) {
		int cloudId = cloud.getCloudId();
		long noOfUsers=0L;
		if (policyType.equalsIgnoreCase("backupPolicy")) {
			noOfUsers = userDao.countOfPresentBackupUsers(cloudId, "", true);
		} else if(policyType.equalsIgnoreCase("syncPolicy")) {
			// When the cloud has the "Sync Enabled" detail, all present users of the cloud are
			// counted; otherwise only the users the DAO reports as sync users.
			boolean isSyncEnabledForCloud = isSyncEnabledForCloud(cloud);
			if(isSyncEnabledForCloud){
				noOfUsers = userDao.countOfPresentUsers(cloudId, cloud.getCloudName(), true);				
			}else {
				noOfUsers = userDao.countOfPresentSyncUsers(cloudId,"", true);
			}
		} else if(policyType.equalsIgnoreCase("OFFICE_POLICY")){
			noOfUsers = userDao.countOfPresentODBBackupUsers(cloudId,"",true);
		}
		
		return noOfUsers;	
		
	}

}
