/*
 * Creates, updates and reads office backup policies for a cloud, converting between the
 * OfficeBackupPolicyElement request/response shape and the stored OfficeBackupPolicy through the
 * injected DAOs. saveBackupPolicy resolves the request's schedule, filter, folder and
 * privacy-gateway names into stored objects, creating folder records that do not exist yet. It
 * then either overwrites the policy that already has the same name, keeping its id and auditing
 * the fields a diff reports as changed, or saves a new policy with a create audit entry. After
 * saving, it hands the ids of the folders the old policy held to the folder DAO for deletion. The
 * read methods map stored policies back to elements: a detailed view for single and all-policy
 * lookups, and a lighter view with names, schedules and mapped-user counts for listing and paging.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.OfficeBackupPolicyService;
import com.zallavia.helper.utils.OfficeBackupPolicyDiffFinder;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.paracloud.element.BluSyncScheduleElement;
import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.ScheduleDaysArrayElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.ExcludedFolderElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupFoldersDao;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.dao.CalloutScriptDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.ReleaseDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserDefinedFoldersDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.CalloutScript;
import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Spring singleton whose only state is the injected DAOs, so every call works purely from its
 * arguments and the data the DAOs return.
 */
@Service
public class OfficeBackupPolicyServiceImpl implements OfficeBackupPolicyService {

	private static Logger logger = LoggerFactory
			.getLogger(OfficeBackupPolicyServiceImpl.class);

	/**
	 * Stores and loads OfficeBackupPolicy records for both the od and the mail side of a policy,
	 * despite the field name.
	 */
	@Resource
	private OfficeBackupPolicyDao oneDriveBackupPolicyDao;

	@Resource
	private BackupFoldersDao backupFoldersDao;

	@Resource
	private CalloutScriptDao calloutScriptDao;

	@Resource
	private SchedulesDao schedulesDao;

	@Resource
	private NetworkThrottlingDao networkThrottlingDao;

	@Resource
	private InclusionFilterDao inclusionFilterDao;

	@Resource
	private PrivacyGateWayDao privacyGateWayDao;

	@Resource
	private UserDefinedFoldersDao userDefinedFoldersDao;

	@Resource
	private ExcludedFoldersDao excludedFoldersDao;

	@Resource
	private ReleaseDao releaseDao;

	@Resource
	private UserDao userDao;

	@Resource
	private BluVaultDao bluVaultDao;

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Resource
	private CloudDao cloudDao;

	/**
	 * Either updates or creates a policy, chosen by whether a policy with the request's
	 * policygroupName already exists for this cloud. The order matters in update mode: a "before"
	 * element is built from the stored policy first, then the new policy is built and diffed
	 * against it, and only then is the stored record overwritten. That way the audit message lists
	 * real changes.
	 */
	@Override
	public void saveBackupPolicy(int cloudId, String cloudName,
			OfficeBackupPolicyElement backupPolicyElement, String userName) {

		// The od and mail backup path lists are later iterated without a null check, so callers
		// must supply lists, even if they are empty. The excluded path lists may be null.
		List<String> odbackupFolderPaths = backupPolicyElement.getOdBackupFolderPaths();
		List<String> odexcludedFolderPaths = backupPolicyElement.getExcludedOdFolderpaths();
		List<String> mailbackupFolderPaths = backupPolicyElement.getMailBackupFolderPaths();
		List<String> mailexcludedFolderPaths = backupPolicyElement.getExcludedMailFolderpaths();
		backupPolicyElement.getCalloutScripts();
		// A non-null result switches the rest of the method into update mode. Null means a new
		// policy is created under this name.
		OfficeBackupPolicy existingOfficeBackupPolicy = oneDriveBackupPolicyDao.getOfficeBackupPolicy(cloudId, backupPolicyElement.getPolicygroupName());
		List<String> odscheduleNames = backupPolicyElement.getOdScheduleNames();
		// Schedule names are resolved to stored Schedule objects by the DAO for the same cloud,
		// separately for od and mail.
		List<Schedule> odschedules = schedulesDao.getSchedules(cloudId, cloudName, odscheduleNames);
		List<String> mailscheduleNames =backupPolicyElement.getMailScheduleNames();
		List<Schedule> mailschedules = schedulesDao.getSchedules(cloudId, cloudName, mailscheduleNames);		
		List<String> odFilterNames = backupPolicyElement.getOdFilterInclusionName();
		ArrayList<InclusionFilter> odFilters= new ArrayList<InclusionFilter>();
		// Filter lookups run only when names were given. Otherwise the policy stores an empty
		// list. Names with no stored filter are dropped by getFiltersbyName.
		if(!CollectionUtils.isEmpty(odFilterNames)){
			odFilters = getFiltersbyName(cloudId,cloudName,odFilterNames);
		}
		List<String> searchFilterInclusionNames = backupPolicyElement.getSearchFilterInclusionName();
		ArrayList<InclusionFilter> odSearchfilters= new ArrayList<InclusionFilter>();
		if(!CollectionUtils.isEmpty(searchFilterInclusionNames)){
			odSearchfilters = getFiltersbyName(cloudId,cloudName,searchFilterInclusionNames);
		}
		
		List<String> mailFilterNames =backupPolicyElement.getMailFilterInclusionName();
		ArrayList<InclusionFilter> mailFilters= new ArrayList<InclusionFilter>();
		if(!CollectionUtils.isEmpty(mailFilterNames)){
			mailFilters = getFiltersbyName(cloudId,cloudName,mailFilterNames);
		}
		
		
		CloudCredentials cloudCredentials = null;
		// Stays empty on the create path. On the update path, an empty diff result means no update
		// audit entry is written.
		String changedFields = "";
		
		//For Audit History
		OfficeBackupPolicyElement existingOfficeBackupPolicyElement = new OfficeBackupPolicyElement();
		List<ObjectId> existingOdBackFoldersList = new ArrayList<>();
		List<String> existingOdBackupFolderPath = new ArrayList<>();
		List<ObjectId> existingMailBackFoldersList = new ArrayList<>();
		List<String> existingMailBackupFolderPath = new ArrayList<>();
		
		List<ObjectId> existingOduserExcludedFodlers = new ArrayList<>();
		List<String> existingOdExcludedFolderPath = new ArrayList<>();
		List<String> existingMailExcludedFolderPath = new ArrayList<>();
		List<String> existingPrivacyGateways = new ArrayList<>();
		List<String> existingodScheduleNames = new ArrayList<>();
		List<String> existingmailScheduleNames = new ArrayList<>();
		
		// This block must read the stored policy before it is overwritten further down, because
		// afterwards its schedules, folders and paths hold the new values.
		if(existingOfficeBackupPolicy!=null) {
			BeanUtils.copyProperties(existingOfficeBackupPolicy, existingOfficeBackupPolicyElement);
			
			// The stored schedule lists are iterated without null checks, so a stored policy is
			// expected to carry non-null od and mail schedule lists.
			for(Schedule sch : existingOfficeBackupPolicy.getOdSchedules()) {
				existingodScheduleNames.add(sch.getScheduleName());
			}
			existingOfficeBackupPolicyElement.setOdScheduleNames(existingodScheduleNames);
			
			for(Schedule sch : existingOfficeBackupPolicy.getMailSchedules()) {
				existingmailScheduleNames.add(sch.getScheduleName());
			}
			existingOfficeBackupPolicyElement.setMailScheduleNames(existingmailScheduleNames);
			existingOfficeBackupPolicyElement.setEndpointUiPreferences(existingOfficeBackupPolicy.getEndpointUiPreferences());
            // Folder ids are kept so the old folder records can be handed to the DAO for deletion
            // after the save. The paths are kept for the diff.
            for(BackupFolders backupFolders : existingOfficeBackupPolicy.getOdBackupFolders()) {
					existingOdBackFoldersList.add(backupFolders.getId());
					existingOdBackupFolderPath.add(backupFolders.getFolderPath());
			}
		
            for(BackupFolders backupFolders : existingOfficeBackupPolicy.getMailBackupFolders()) {
            	existingMailBackFoldersList.add(backupFolders.getId());
            	existingMailBackupFolderPath.add(backupFolders.getFolderPath());
			}
           
            // Stored excluded-folder lists can be null, unlike the backup folder lists, hence the
            // guards.
            if (existingOfficeBackupPolicy.getMailExcludedFolders() != null) {
            	for(ExcludedFolders excludedFolders : existingOfficeBackupPolicy.getMailExcludedFolders()) {
					existingMailExcludedFolderPath.add(excludedFolders.getFolderPath());
				}
           	}
            if (existingOfficeBackupPolicy.getOdExcludedFolders() != null) {
            	for(ExcludedFolders excludedFolders : existingOfficeBackupPolicy.getOdExcludedFolders()) {
					existingOdExcludedFolderPath.add(excludedFolders.getFolderPath());
				}
           	}
            //For Audit History
          if (StringUtils.isEmpty(backupPolicyElement.getExcludedOdFolderpaths())) {
          	backupPolicyElement.setExcludedOdFolderpaths(new ArrayList<>());
          }
          if (StringUtils.isEmpty(backupPolicyElement.getExcludedMailFolderpaths())) {
            	backupPolicyElement.setExcludedMailFolderpaths(new ArrayList<>());
            }

			// The stored record is saved once here with only the canAdminRestore flag changed. The
			// full update is saved again near the end of the method.
			existingOfficeBackupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
			oneDriveBackupPolicyDao.saveOfficeBackupPolicy(cloudId, existingOfficeBackupPolicy);
		}

        // Each path maps to an existing or newly saved BackupFolders record, in request order.
        List<BackupFolders> odbackupFolders = getBackupFolders(cloudId,
				cloudName, backupPolicyElement, odbackupFolderPaths);

		List<ExcludedFolders> oduserExcludedFodlers = new ArrayList<ExcludedFolders>();
		// A null excluded path list skips the lookup and leaves an empty result. An empty list
		// also yields an empty result, because the helper then loops zero times.
		if (!StringUtils.isEmpty(odexcludedFolderPaths)) {
			oduserExcludedFodlers = getUserExclusionFolders(cloudId,
					backupPolicyElement, odexcludedFolderPaths);
		}
		
        List<BackupFolders> mailbackupFolders = getBackupFolders(cloudId,
				cloudName, backupPolicyElement, mailbackupFolderPaths);

		List<ExcludedFolders> mailuserExcludedFodlers = new ArrayList<ExcludedFolders>();
		if (!StringUtils.isEmpty(mailexcludedFolderPaths)) {
			mailuserExcludedFodlers = getUserExclusionFolders(cloudId,
					backupPolicyElement, mailexcludedFolderPaths);
		}
       
		// BeanUtils.copyProperties copies only properties whose names and types match. Properties
		// with different names, such as policygroupName and policyName, and the lists of resolved
		// objects are set explicitly after the copy.
		OfficeBackupPolicy backupPolicy = new OfficeBackupPolicy();
		
		
		BeanUtils.copyProperties(backupPolicyElement, backupPolicy);
		backupPolicy.setPolicyName(backupPolicyElement.getPolicygroupName());
        
		// Fresh lists are created so the new policy does not share list instances with the request
		// element.
		backupPolicy.setOdBackupFolders(new ArrayList<BackupFolders>());
		backupPolicy.getOdBackupFolders().addAll(odbackupFolders);
		
		backupPolicy.setMailBackupFolders(new ArrayList<BackupFolders>());
		backupPolicy.getMailBackupFolders().addAll(mailbackupFolders);

		backupPolicy.setOdSchedules(new ArrayList<Schedule>());
		backupPolicy.getOdSchedules().addAll(odschedules);
		
		backupPolicy.setMailSchedules(new ArrayList<Schedule>());
		backupPolicy.getMailSchedules().addAll(mailschedules);

		backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
		backupPolicy.setOdInclusionFilter(odFilters);
		backupPolicy.setOdSearchInclusionFilter(odSearchfilters);
		
		backupPolicy.setMailInclusionFilter(mailFilters);
		backupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
		backupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
		backupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
		backupPolicy.setShareEnabled(backupPolicyElement.isShareEnabled());
		backupPolicy.setAllowDownload(backupPolicyElement.isAllowDownload());
		backupPolicy.setComplexPassword(backupPolicyElement.isComplexPassword());
		backupPolicy.setShareExpireDateEnable(backupPolicyElement.isShareExpireDateEnable());
		backupPolicy.setHighSecureShareEnabled(backupPolicyElement.isHighSecureShareEnabled());
		backupPolicy.setSearchAlgoForPg(backupPolicyElement.getSearchAlgoForPg());
		// The ArrayList copy constructor throws on null, so the request must always carry
		// endpointUiPreferences, even if empty.
		backupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
		backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());

		// Excluded folders are assigned only when at least one was resolved. Otherwise the field
		// keeps whatever the property copy left in it.
		if (!CollectionUtils.isEmpty(oduserExcludedFodlers)) {
			backupPolicy.setOdExcludedFolders(new ArrayList<ExcludedFolders>());
			backupPolicy.getOdExcludedFolders().addAll(oduserExcludedFodlers);
		}
		if (!CollectionUtils.isEmpty(mailuserExcludedFodlers)) {
			backupPolicy.setMailExcludedFolders(new ArrayList<ExcludedFolders>());
			backupPolicy.getMailExcludedFolders().addAll(mailuserExcludedFodlers);
		}
		
		// Update mode only: this builds the rest of the before/after pair that
		// OfficeBackupPolicyDiffFinder compares.
		if (existingOfficeBackupPolicy !=null) {
			// A null gateway list on the stored policy is replaced with an empty one, so later
			// code can iterate it. Otherwise gateway names are collected, skipping null gateways
			// and blank names.
			if (StringUtils.isEmpty(existingOfficeBackupPolicy.getOdPrivacyGateways())) {
				existingOfficeBackupPolicy.setOdPrivacyGateways(new ArrayList<PrivacyGateway>());
			} else {
				PrivacyGatewayMappingElement privacyGatewayMappingElement = new PrivacyGatewayMappingElement();
				for (PrivacyGateway gateway : existingOfficeBackupPolicy.getOdPrivacyGateways()) {
					if (gateway != null) {
						if (!StringUtils.isEmpty(gateway.getGatewayName())) {
							existingPrivacyGateways.add(gateway.getGatewayName());
						}
					}
				}
				privacyGatewayMappingElement
						.setPrivacyGatewayNames(existingPrivacyGateways);
				existingOfficeBackupPolicyElement.setOdPrivacyGatewayMappingElement(privacyGatewayMappingElement);
			}
			
			if (StringUtils.isEmpty(existingOfficeBackupPolicy.getMailPrivacyGateways())) {
				existingOfficeBackupPolicy.setMailPrivacyGateways(new ArrayList<PrivacyGateway>());
			} else {
				PrivacyGatewayMappingElement privacyGatewayMappingElement = new PrivacyGatewayMappingElement();
				// The list is reset here so the mail mapping does not include the od gateway names
				// collected just above.
				existingPrivacyGateways = new ArrayList<>();
				for (PrivacyGateway gateway : existingOfficeBackupPolicy.getMailPrivacyGateways()) {
					if (gateway != null) {
						if (!StringUtils.isEmpty(gateway.getGatewayName())) {
							existingPrivacyGateways.add(gateway.getGatewayName());
						}
					}
				}
				privacyGatewayMappingElement
						.setPrivacyGatewayNames(existingPrivacyGateways);
				existingOfficeBackupPolicyElement.setMailPrivacyGatewayMappingElement(privacyGatewayMappingElement);
			}
			
			// The after element starts from the new policy. It then receives the request's path
			// lists, schedule names and gateway mappings, so both sides of the diff have the same
			// shape.
			OfficeBackupPolicyElement tempOfficeBackupPolicyElement = new OfficeBackupPolicyElement();
			BeanUtils.copyProperties(backupPolicy, tempOfficeBackupPolicyElement);			
			tempOfficeBackupPolicyElement.setOdBackupFolderPaths(odbackupFolderPaths);			
			if (!StringUtils.isEmpty(backupPolicy.getOdExcludedFolders())) {
				// Excluded paths come from the resolved ExcludedFolders records, skipping entries
				// with a null path. For example, records with paths "/a" and null yield ["/a"].
				tempOfficeBackupPolicyElement
						.setExcludedOdFolderpaths(backupPolicy.getOdExcludedFolders().stream()
								.filter(folder -> Objects.nonNull(folder.getFolderPath()))
								.map(folder -> folder.getFolderPath()).collect(Collectors.toList()));	
			}
			
			// These path lists are created non-null above, so the check passes and the before
			// element receives them even when they are empty.
			if (!StringUtils.isEmpty(existingOdBackupFolderPath)) {
				existingOfficeBackupPolicyElement.setOdBackupFolderPaths(existingOdBackupFolderPath);
			}
			if (!StringUtils.isEmpty(existingOdExcludedFolderPath)) {
				existingOfficeBackupPolicyElement.setExcludedOdFolderpaths(existingOdExcludedFolderPath);
			}
			tempOfficeBackupPolicyElement.setOdBackupFolderPaths(odbackupFolderPaths);			
			if (!StringUtils.isEmpty(backupPolicy.getOdExcludedFolders())) {
				tempOfficeBackupPolicyElement
						.setExcludedOdFolderpaths(backupPolicy.getOdExcludedFolders().stream()
								.filter(folder -> Objects.nonNull(folder.getFolderPath()))
								.map(folder -> folder.getFolderPath()).collect(Collectors.toList()));	
			}			
			if (!StringUtils.isEmpty(existingOdBackupFolderPath)) {
				existingOfficeBackupPolicyElement.setOdBackupFolderPaths(existingOdBackupFolderPath);
			}
			if (!StringUtils.isEmpty(existingOdExcludedFolderPath)) {
				existingOfficeBackupPolicyElement.setExcludedOdFolderpaths(existingOdExcludedFolderPath);
			}
			
            tempOfficeBackupPolicyElement.setOdPrivacyGatewayMappingElement(backupPolicyElement.getOdPrivacyGatewayMappingElement());
			tempOfficeBackupPolicyElement.setOdScheduleNames(odscheduleNames);
						
			
			
            tempOfficeBackupPolicyElement.setMailBackupFolderPaths(mailbackupFolderPaths);			
			if (!StringUtils.isEmpty(backupPolicy.getMailExcludedFolders())) {
				tempOfficeBackupPolicyElement
						.setExcludedMailFolderpaths(backupPolicy.getMailExcludedFolders().stream()
								.filter(folder -> Objects.nonNull(folder.getFolderPath()))
								.map(folder -> folder.getFolderPath()).collect(Collectors.toList()));	
			}
			
			if (!StringUtils.isEmpty(existingMailBackupFolderPath)) {
				existingOfficeBackupPolicyElement.setMailBackupFolderPaths(existingMailBackupFolderPath);
			}
			if (!StringUtils.isEmpty(existingMailExcludedFolderPath)) {
				existingOfficeBackupPolicyElement.setExcludedMailFolderpaths(existingMailExcludedFolderPath);
			}
			tempOfficeBackupPolicyElement.setMailBackupFolderPaths(mailbackupFolderPaths);			
			if (!StringUtils.isEmpty(backupPolicy.getMailExcludedFolders())) {
				tempOfficeBackupPolicyElement
						.setExcludedMailFolderpaths(backupPolicy.getMailExcludedFolders().stream()
								.filter(folder -> Objects.nonNull(folder.getFolderPath()))
								.map(folder -> folder.getFolderPath()).collect(Collectors.toList()));	
			}
			
			if (!StringUtils.isEmpty(existingMailBackupFolderPath)) {
				existingOfficeBackupPolicyElement.setMailBackupFolderPaths(existingMailBackupFolderPath);
			}
			if (!StringUtils.isEmpty(existingMailExcludedFolderPath)) {
				existingOfficeBackupPolicyElement.setExcludedMailFolderpaths(existingMailExcludedFolderPath);
			}
			tempOfficeBackupPolicyElement.setMailPrivacyGatewayMappingElement(backupPolicyElement.getMailPrivacyGatewayMappingElement());
			tempOfficeBackupPolicyElement.setMailScheduleNames(mailscheduleNames);			
		    // findDiff returns a description of the fields that differ. The update branch writes
		    // an audit entry only when this is non-empty.
		    OfficeBackupPolicyDiffFinder backupPolicyDiffFinder = new OfficeBackupPolicyDiffFinder();
			changedFields = backupPolicyDiffFinder.findDiff(existingOfficeBackupPolicyElement, tempOfficeBackupPolicyElement);			
		}

		// A single timestamp is taken so the stored policy gets one consistent last-modified time.
		long currentTimeMillis = System.currentTimeMillis();
		
		// policy with same name already exists. update the existing policy
		if (existingOfficeBackupPolicy != null) {
			// copyProperties overwrites every matching property, including the id, with the new
			// policy's values. The id is saved first and restored afterwards so the save updates
			// the existing record instead of creating another one.
			ObjectId id = existingOfficeBackupPolicy.getId();
			BeanUtils.copyProperties(backupPolicy, existingOfficeBackupPolicy);
			
			existingOfficeBackupPolicy.setId(id);
			// Clearing and refilling leaves each list holding exactly the resolved items for this
			// request, whichever list instance the property copy left in place.
			existingOfficeBackupPolicy.getOdSchedules().clear();
			existingOfficeBackupPolicy.getOdSchedules().addAll(odschedules);
			
			existingOfficeBackupPolicy.getMailSchedules().clear();
			existingOfficeBackupPolicy.getMailSchedules().addAll(mailschedules);
			
			existingOfficeBackupPolicy.getOdBackupFolders().clear();
			existingOfficeBackupPolicy.getOdBackupFolders().addAll(odbackupFolders);
			// Stored excluded folders are replaced only when the request resolved some. With none,
			// the list left by the property copy stays.
			if (!CollectionUtils.isEmpty(oduserExcludedFodlers)) {
				existingOfficeBackupPolicy.getOdExcludedFolders().clear();
				existingOfficeBackupPolicy.getOdExcludedFolders().addAll(oduserExcludedFodlers);
			}
			existingOfficeBackupPolicy.getMailBackupFolders().clear();
			existingOfficeBackupPolicy.getMailBackupFolders().addAll(mailbackupFolders);
			if (!CollectionUtils.isEmpty(mailuserExcludedFodlers)) {
				existingOfficeBackupPolicy.getMailExcludedFolders().clear();
				existingOfficeBackupPolicy.getMailExcludedFolders().addAll(mailuserExcludedFodlers);
			}
			
			existingOfficeBackupPolicy.setLastModifiedTimestamp(currentTimeMillis);

			// Gateways are resolved against all gateways of the cloud by name. The request's od
			// and mail mapping elements must be non-null.
			setOdPrivacyGateWayElements(cloudId, cloudName,
					existingOfficeBackupPolicy, backupPolicyElement.getOdPrivacyGatewayMappingElement());
			setMailPrivacyGateWayElements(cloudId, cloudName,
					existingOfficeBackupPolicy, backupPolicyElement.getMailPrivacyGatewayMappingElement());
			existingOfficeBackupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));

			// BluKrypt values are assigned only when the request supplies a non-empty value.
			if (!StringUtils.isEmpty(backupPolicyElement.getOdMsAppBluKrypt()))
				existingOfficeBackupPolicy.setOdMsAppBluKrypt(backupPolicyElement.getOdMsAppBluKrypt());
			if (!StringUtils.isEmpty(backupPolicyElement.getMailMsAppBluKrypt()))
				existingOfficeBackupPolicy.setMailMsAppBluKrypt(backupPolicyElement.getMailMsAppBluKrypt());
			existingOfficeBackupPolicy.setSearchFilterType(backupPolicyElement.getSearchFilterType());
			existingOfficeBackupPolicy.setMailFilterType(backupPolicyElement.getMailFilterType());
			existingOfficeBackupPolicy.setOdFilterType(backupPolicyElement.getOdFilterType());
			existingOfficeBackupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
			existingOfficeBackupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
			existingOfficeBackupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
			existingOfficeBackupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());

			// The policy is saved before users are touched, so user records carrying this policy
			// name get a modified time matching a saved policy.
			oneDriveBackupPolicyDao.saveOfficeBackupPolicy(cloudId, existingOfficeBackupPolicy);
			// to update policy modified time in all users with the same policy name
			userDao.updateBackupPolicyModifiedTime(cloudId,existingOfficeBackupPolicy.getPolicyName());
			// The audit text names the policy and the changed fields. The actionOnObject field
			// stays empty for updates.
			if(!StringUtils.isEmpty(changedFields)) {
				 this.saveStatisticToDatabase(cloudId, cloudName, " modified backup policy " +
						  backupPolicyElement.getPolicygroupName()+". The changed fields are "+changedFields, userName,"",PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue());
			}
		} else {
			// Create mode: the new policy gets the same gateway, BluKrypt and flag handling as the
			// update branch before it is saved.
			backupPolicy.setLastModifiedTimestamp(currentTimeMillis);


			setOdPrivacyGateWayElements(cloudId, cloudName, backupPolicy,backupPolicyElement.getOdPrivacyGatewayMappingElement());
			setMailPrivacyGateWayElements(cloudId, cloudName, backupPolicy,backupPolicyElement.getMailPrivacyGatewayMappingElement());
			
			if (!StringUtils.isEmpty(backupPolicyElement.getOdMsAppBluKrypt()))
				backupPolicy.setOdMsAppBluKrypt(backupPolicyElement.getOdMsAppBluKrypt());
			if (!StringUtils.isEmpty(backupPolicyElement.getMailMsAppBluKrypt()))
				backupPolicy.setMailMsAppBluKrypt(backupPolicyElement.getMailMsAppBluKrypt());	
			backupPolicy.setSearchFilterType(backupPolicyElement.getSearchFilterType());
			backupPolicy.setMailFilterType(backupPolicyElement.getMailFilterType());
			backupPolicy.setOdFilterType(backupPolicyElement.getOdFilterType());
			backupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
			backupPolicy.setInPlaceMailArchiveEnabled(backupPolicyElement.isInPlaceMailArchiveEnabled());
			backupPolicy.setContactsEnabled(backupPolicyElement.isContactsEnabled());
			backupPolicy.setTasksEnabled(backupPolicyElement.isTasksEnabled());
			backupPolicy.setCanAdminRestore(backupPolicyElement.isCanAdminRestore());
			
			oneDriveBackupPolicyDao.saveOfficeBackupPolicy(cloudId, backupPolicy);
			 // Create audits put the policy name in actionOnObject, whereas update audits put it
			 // in the message text.
			 this.saveStatisticToDatabase(cloudId, cloudName, "created backup policy",userName,backupPolicyElement.getPolicygroupName(),PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue());
		}

		// clear unused Backup folders if exists
		if (!CollectionUtils.isEmpty(existingOdBackFoldersList)) {
			// The id lists are filled only when a policy already existed, so these deletions run
			// only in update mode, after the new folder lists have been saved.
			backupFoldersDao.deleteBackupFoldersForPolicyId(cloudId, cloudName,
					existingOdBackFoldersList);
		}
		if (!CollectionUtils.isEmpty(existingMailBackFoldersList)) {
			backupFoldersDao.deleteBackupFoldersForPolicyId(cloudId, cloudName,
					existingMailBackFoldersList);
		}
	}

	/**
	 * One DAO lookup per name, keeping request order and skipping names with no stored filter. For
	 * example, ["a","x","b"] with "x" unknown yields the filters for "a" and "b".
	 */
	private ArrayList<InclusionFilter> getFiltersbyName(int cloudId, String cloudName,
			List<String> filterNames) {
		ArrayList<InclusionFilter> inclusionFilters =new ArrayList<InclusionFilter>();
		for(String filterName:filterNames) {
			InclusionFilter inclusionFilter =inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
			if(inclusionFilter!=null) {
				inclusionFilters.add(inclusionFilter);
			}
		}
		return inclusionFilters;
	}

	/**
	 * Looks up each path for the cloud. A missing path gets a new record with that path and the
	 * request's OS type, saved at once, so every returned item corresponds to a stored record.
	 */
	private List<BackupFolders> getBackupFolders(int cloudId,
			String cloudName, OfficeBackupPolicyElement backupPolicyElement,
			List<String> backupFolderPaths) {
		List<BackupFolders> backupFolders = new ArrayList<>();
		for (String backupFolderPath : backupFolderPaths) {

			BackupFolders backupFoldersObj = backupFoldersDao.getBackupFolders(
					cloudId, cloudName, backupFolderPath);

			if (backupFoldersObj == null) {
				backupFoldersObj = new BackupFolders();
				backupFoldersObj.setFolderPath(backupFolderPath);
				backupFoldersObj.setOs(backupPolicyElement.getOsType());
				backupFoldersDao.saveBackupFolders(cloudId, cloudName,
						backupFoldersObj);
			}
			backupFolders.add(backupFoldersObj);
		}
		return backupFolders;
	}

	/**
	 * Works like getBackupFolders for exclusions, but the lookup uses only the cloud id and path.
	 * A found record with an empty path is also treated as missing and replaced with a newly saved
	 * one.
	 */
	private List<ExcludedFolders> getUserExclusionFolders(int cloudId,
			OfficeBackupPolicyElement backupPolicyElement,
			List<String> userExcludedFoldersPath) {
		List<ExcludedFolders> userExcludedFoldersList = new ArrayList<>();

		for (String backupFolderPath : userExcludedFoldersPath) {
			ExcludedFolders excludedFolders = excludedFoldersDao.getExcludedFoldersByPath(cloudId, backupFolderPath);
			if (excludedFolders == null || StringUtils.isEmpty(excludedFolders.getFolderPath())) {
				excludedFolders = new ExcludedFolders();
				excludedFolders.setFolderPath(backupFolderPath);
				excludedFoldersDao.saveExcludedFolders(cloudId, excludedFolders);
			}
			
			userExcludedFoldersList.add(excludedFolders);
		}
		return userExcludedFoldersList;
	}

	/**
	 * Each entry has the form name|type|args, with comma-separated args. For example,
	 * "run.sh|pre|a,b" gives name run.sh, type pre and args [a,b]. Without a third part the args
	 * are null. Every entry needs at least a name and a type, because the type index is read
	 * unconditionally.
	 */
	private List<CalloutScript> getCalloutScripts(int cloudId,
			String cloudName, OfficeBackupPolicyElement backupPolicyElement,
			List<String> calloutScripts) {
		List<CalloutScript> calloutScriptList = new ArrayList<>();

		for (String calloutscriptstr : calloutScripts) {
			// split takes a regular expression, so the pipe is escaped to be matched literally.
			String[] stringList = calloutscriptstr.split("\\|");
			List<String> argsList = null;
			if(stringList.length>2){
				argsList = Arrays.asList(stringList[2].split(","));
			}
			CalloutScript calloutScript = calloutScriptDao.getCalloutScript(
					cloudId, cloudName, stringList[0], argsList);
			// The script is looked up by name and args. Whether it is found or new, its type and
			// args are overwritten and it is saved again.
			if (calloutScript == null) {
				calloutScript = new CalloutScript();
				calloutScript.setScriptName(stringList[0]);
			}
			calloutScript.setScriptType(stringList[1]);
			calloutScript.setScriptArgs(argsList);
			calloutScriptDao.saveCalloutScript(cloudId, cloudName,
					calloutScript);
			calloutScriptList.add(calloutScript);
		}

		return calloutScriptList;
	}

	@Override
	public OfficeBackupPolicyElement getBackupPolicy(int cloudId,
			String cloudName, String policyName) {
		// Returns null when the cloud has no policy with this name.
		OfficeBackupPolicy backupPolicy = oneDriveBackupPolicyDao
				.getOfficeBackupPolicy(cloudId, policyName);
		return getOfficeBackupPolicyElement(cloudId, backupPolicy);
	}

	@Override
	public List<OfficeBackupPolicyElement> getAllBackupPolicies(int cloudId,
			String cloudName) {

		// Each stored policy is converted with the detailed mapping, in the order the DAO returns
		// them.
		List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.loadAllOneDriveBackupPolicies(cloudId);
		List<OfficeBackupPolicyElement> elements = new ArrayList<>();

		for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
			OfficeBackupPolicyElement element = getOfficeBackupPolicyElement(
					cloudId, backupPolicy);
			elements.add(element);
		}

		return elements;
	}

	@Override
	public OfficeBackupPolicyElement getBackupPolicyForDevice(int cloudId,
			String cloudName, String deviceUUID) {
		return null;
	}

	/**
	 * Builds the detailed element. Schedules become names, folders become paths (skipping null
	 * entries), excluded folders become paths only when at least one exists, filters become names,
	 * and gateways become a name mapping. Callout scripts are always returned as an empty list.
	 */
	private OfficeBackupPolicyElement getOfficeBackupPolicyElement(
			int cloudId, OfficeBackupPolicy backupPolicy) {

		OfficeBackupPolicyElement element = null;

		List<String> odfolderPaths = new ArrayList<>();
		List<String> mailfolderPaths = new ArrayList<>();
		List<String> oduserExcludedFolderPaths = new ArrayList<>();
		List<String> mailuserExcludedFolderPaths = new ArrayList<>();
		List<String> odScheduleNames = new ArrayList<>();
		List<String> mailScheduleNames = new ArrayList<>();
		List<String> calloutScriptStrs = new ArrayList<>();

		if(backupPolicy==null)
			return null;
		
		// The stored od and mail schedule lists must be non-null here, because they are iterated
		// without a guard.
		for (Schedule schedule : backupPolicy.getOdSchedules()) {
			odScheduleNames.add(schedule.getScheduleName());
		}
		
		for (Schedule schedule : backupPolicy.getMailSchedules()) {
			mailScheduleNames.add(schedule.getScheduleName());
		}

		for (BackupFolders backupFolder : backupPolicy.getOdBackupFolders()) {
			BackupFolderElement backupFolderElement = new BackupFolderElement();
			
			if(backupFolder==null)
				continue;
			
			backupFolderElement.setFolderPath(backupFolder.getFolderPath());
			backupFolderElement.setOsType(backupFolder.getOs());
			odfolderPaths.add(backupFolder.getFolderPath());
		}
		
		for (BackupFolders backupFolder : backupPolicy.getMailBackupFolders()) {
			BackupFolderElement backupFolderElement = new BackupFolderElement();
			
			if(backupFolder==null)
				continue;
			
			backupFolderElement.setFolderPath(backupFolder.getFolderPath());
			backupFolderElement.setOsType(backupFolder.getOs());
			mailfolderPaths.add(backupFolder.getFolderPath());
		}

		if (backupPolicy != null) {
			element = new OfficeBackupPolicyElement();

			BeanUtils.copyProperties(backupPolicy, element);
			element.setSearchFilterType(backupPolicy.getSearchFilterType());
			element.setPolicygroupName(backupPolicy.getPolicyName());
			
			element.setOdBackupFolderPaths(new ArrayList<>());
			element.getOdBackupFolderPaths().addAll(odfolderPaths);
			
			element.setMailBackupFolderPaths(new ArrayList<>());
			element.getMailBackupFolderPaths().addAll(mailfolderPaths);
			

			// True when the excluded list is non-null. The element's excluded paths are set only
			// if at least one non-null entry was found, so otherwise they keep the value from the
			// property copy.
			if (StringUtils.isEmpty(backupPolicy.getOdExcludedFolders()) == false) {
				for (ExcludedFolders userExcludedFolders : backupPolicy
						.getOdExcludedFolders()) {
					ExcludedFolderElement userExcludedFolderElement = new ExcludedFolderElement();
					 if(userExcludedFolders==null)
							continue;

					userExcludedFolderElement.setFolderPath(userExcludedFolders
							.getFolderPath());
					oduserExcludedFolderPaths.add(userExcludedFolders
							.getFolderPath());
				}
				if (!oduserExcludedFolderPaths.isEmpty()) {
					element.setExcludedOdFolderpaths(oduserExcludedFolderPaths);
				}
			}

			if (StringUtils.isEmpty(backupPolicy.getMailExcludedFolders()) == false) {
				for (ExcludedFolders userExcludedFolders : backupPolicy
						.getMailExcludedFolders()) {
					ExcludedFolderElement userExcludedFolderElement = new ExcludedFolderElement();
					 if(userExcludedFolders==null)
							continue;
					userExcludedFolderElement.setFolderPath(userExcludedFolders
							.getFolderPath());
					mailuserExcludedFolderPaths.add(userExcludedFolders
							.getFolderPath());
				}
				if (!mailuserExcludedFolderPaths.isEmpty()) {
					element.setExcludedMailFolderpaths(mailuserExcludedFolderPaths);
				}
			}

			element.setCalloutScripts(calloutScriptStrs);
			
			// The od and mail inclusion filter lists are streamed without a null check, while the
			// search filter lists are guarded. Stored policies must therefore carry non-null od
			// and mail filter lists.
			List<InclusionFilter> filters=backupPolicy.getOdInclusionFilter();
			List<String> filterNames=filters.stream()
					.filter(filter->Objects.nonNull(filter.getFilterName()))
					.map(filter->filter.getFilterName())
					.collect(Collectors.toList());			
			if(!CollectionUtils.isEmpty(filterNames)) {				
				element.setOdFilterInclusionName(filterNames);	
			}
			
			List<InclusionFilter> searchFilters=backupPolicy.getOdSearchInclusionFilter();
			if(!CollectionUtils.isEmpty(searchFilters)) {
				List<String> searchFlterNames=searchFilters.stream()
						.filter(filter->Objects.nonNull(filter.getFilterName()))
						.map(filter->filter.getFilterName())
						.collect(Collectors.toList());	
				if(!CollectionUtils.isEmpty(searchFlterNames)) {				
					element.setSearchFilterInclusionName(searchFlterNames);
				}
					
			}	
			
			List<InclusionFilter> mailfilters=backupPolicy.getMailInclusionFilter();
			List<String> mailfilterNames=mailfilters.stream()
					.filter(filter->Objects.nonNull(filter.getFilterName()))
					.map(filter->filter.getFilterName())
					.collect(Collectors.toList());			
			if(!CollectionUtils.isEmpty(mailfilterNames)) {				
				element.setMailFilterInclusionName(mailfilterNames);	
			}
			
			List<InclusionFilter> mailsearchFilters=backupPolicy.getMailSearchInclusionFilter();
			if(!CollectionUtils.isEmpty(mailsearchFilters)) {
				List<String> mailsearchFlterNames=mailsearchFilters.stream()
						.filter(filter->Objects.nonNull(filter.getFilterName()))
						.map(filter->filter.getFilterName())
						.collect(Collectors.toList());	
				if(!CollectionUtils.isEmpty(mailsearchFlterNames)) {				
					element.setMailSearchFilterInclusionName(mailsearchFlterNames);
				}
			}
						
			element.setOdScheduleNames(new ArrayList<>());
			element.getOdScheduleNames().addAll(odScheduleNames);
			element.setMailScheduleNames(new ArrayList<>());
			element.getMailScheduleNames().addAll(mailScheduleNames);

			element.setEndpointUiPreferences(backupPolicy.getEndpointUiPreferences());
			
			// Null gateways are skipped. The throttling name is set to the fixed string once any
			// non-null gateway is seen. For example, [G1, null] gives the names [G1] and sets that
			// name.
			List<PrivacyGateway> privacyGateways = backupPolicy.getOdPrivacyGateways();			
			PrivacyGatewayMappingElement mappingElement = new PrivacyGatewayMappingElement();
			List<String> pgList = new ArrayList<>();
			for(PrivacyGateway privacyGateway: privacyGateways){
				if(privacyGateway==null)
					continue;
				mappingElement.setGatewayNwThrottlingName("PGThrottle-name");
				pgList.add(privacyGateway.getGatewayName());
			}
			mappingElement.setPrivacyGatewayNames(new ArrayList<>());
			mappingElement.setPrivacyGatewayNames(pgList);
			element.setOdPrivacyGatewayMappingElement(mappingElement);
			
			privacyGateways = backupPolicy.getMailPrivacyGateways();			
			mappingElement = new PrivacyGatewayMappingElement();
			pgList = new ArrayList<>();
			for(PrivacyGateway privacyGateway: privacyGateways){
				if(privacyGateway==null)
					continue;
				mappingElement.setGatewayNwThrottlingName("PGThrottle-name");
				pgList.add(privacyGateway.getGatewayName());
			}
			mappingElement.setPrivacyGatewayNames(new ArrayList<>());
			mappingElement.setPrivacyGatewayNames(pgList);
			element.setMailPrivacyGatewayMappingElement(mappingElement);
			element.setSearchAlgoForPg(backupPolicy.getSearchAlgoForPg()); 
			element.setContentIndexEnabled(backupPolicy.isContentIndexEnabled());
			element.setCanAdminRestore(backupPolicy.isCanAdminRestore());
		}
		
		// Filter types are copied last and logged together with the content-index flag at debug
		// level.
		element.setMailFilterType(backupPolicy.getMailFilterType());
		element.setOdFilterType(backupPolicy.getOdFilterType());
		logger.debug(element.getOdFilterType()+"...filt..."+element.getMailFilterType()+"...content index enabled ... "+backupPolicy.isContentIndexEnabled());
		return element;
	}

	/**
	 * A lighter mapping that returns only the copied properties, the policy name and the schedule
	 * names. Unlike loadAllBackupPolicyElements, it expects non-null schedule lists.
	 */
	private OfficeBackupPolicyElement loadAllOfficeBackupPolicyElements(
			int cloudId, OfficeBackupPolicy backupPolicy) {

		OfficeBackupPolicyElement element = null;

		List<String> odscheduleNames = new ArrayList<>();
		List<String> mailscheduleNames = new ArrayList<>();

		if(backupPolicy==null)
			return null;
		
		for (Schedule schedule : backupPolicy.getOdSchedules()) {
			odscheduleNames.add(schedule.getScheduleName());
		}
		
		for (Schedule schedule : backupPolicy.getMailSchedules()) {
			mailscheduleNames.add(schedule.getScheduleName());
		}

		if (backupPolicy != null) {
			element = new OfficeBackupPolicyElement();

			BeanUtils.copyProperties(backupPolicy, element);
			
			element.setPolicygroupName(backupPolicy.getPolicyName());
			
			element.setOdScheduleNames(new ArrayList<>());
			element.getOdScheduleNames().addAll(odscheduleNames);
			element.setMailScheduleNames(new ArrayList<>());
			element.getMailScheduleNames().addAll(mailscheduleNames);
		}

		return element;
	}
	
	/**
	 * Replaces the policy's od gateways with the cloud's gateways whose names match the mapping. A
	 * name with no match adds a null entry, which the read path skips.
	 */
	private void setOdPrivacyGateWayElements(int cloudId,
			String cloudName, OfficeBackupPolicy backupPolicy,
			PrivacyGatewayMappingElement privacyGatewayMappingElement) {
		List<PrivacyGateway> allGateways = privacyGateWayDao.getAllGateways(cloudId);
		backupPolicy.setOdPrivacyGateways(new ArrayList<PrivacyGateway>());
		// The mapping element and its name list must be non-null, because the names are iterated
		// directly.
		List<String> pgList  = privacyGatewayMappingElement.getPrivacyGatewayNames();
		for (String pgname : pgList) {
			PrivacyGateway gateway = getPrivacyGateWay(allGateways, pgname);
			backupPolicy.getOdPrivacyGateways().add(gateway);
		}
	}
	
	/**
	 * Same as the od variant, but for the mail gateway list.
	 */
	private void setMailPrivacyGateWayElements(int cloudId,
			String cloudName, OfficeBackupPolicy backupPolicy,
			PrivacyGatewayMappingElement privacyGatewayMappingElement) {
		List<PrivacyGateway> allGateways = privacyGateWayDao.getAllGateways(cloudId);
		backupPolicy.setMailPrivacyGateways(new ArrayList<PrivacyGateway>());
		List<String> pgList  = privacyGatewayMappingElement.getPrivacyGatewayNames();
		for (String pgname : pgList) {
			PrivacyGateway gateway = getPrivacyGateWay(allGateways, pgname);
			backupPolicy.getMailPrivacyGateways().add(gateway);
		}
	}

	/**
	 * Linear search returning the first gateway whose name equals the given one, or null if none
	 * matches. Each gateway in the list must have a non-null name, because equals is called on it.
	 */
	private PrivacyGateway getPrivacyGateWay(List<PrivacyGateway> pgList, String gateWayName) {
		PrivacyGateway privacyGateway = null;
		for(PrivacyGateway gateway : pgList) {
			if(gateway.getGatewayName().equals(gateWayName)) {
				privacyGateway = gateway;
				break;
			}
		}
		return privacyGateway;
	}
	
	

	/**
	 * Converts each od backup folder into a path-and-OS element, in stored order.
	 */
	private List<BackupFolderElement> getOdBackupFolderElements(
			OfficeBackupPolicy backupPolicy) {
		List<BackupFolders> backupFolders = backupPolicy.getOdBackupFolders();
		List<BackupFolderElement> backupFolderElements = new ArrayList<>();

		for (BackupFolders folders : backupFolders) {
			BackupFolderElement backupFolderElement = new BackupFolderElement();
			backupFolderElement.setFolderPath(folders.getFolderPath());
			backupFolderElement.setOsType(folders.getOs());
			backupFolderElements.add(backupFolderElement);
		}

		return backupFolderElements;
	}
	
	/**
	 * Copies each od schedule's matching properties, then sets the day list and backup type
	 * explicitly on the copy.
	 */
	private List<BluSyncScheduleElement> getOdScheduleElements(
			OfficeBackupPolicy backupPolicy) {
		List<Schedule> schedules = backupPolicy.getOdSchedules();
		List<BluSyncScheduleElement> scheduleElements = new ArrayList<>();

		for (Schedule schedule : schedules) {
			BluSyncScheduleElement scheduleElement = new BluSyncScheduleElement();
			BeanUtils.copyProperties(schedule, scheduleElement);
			List<ScheduleDaysArrayElement> arrayElements = getScheduleDays(
					schedule, scheduleElement);
			scheduleElement.setDayArray(arrayElements);
			scheduleElement.setBackupType(schedule.getBackupType());

			scheduleElements.add(scheduleElement);
		}
		return scheduleElements;
	}

	/**
	 * Wraps each stored day value in its own element. For example, days [1,3] give two elements
	 * holding 1 and 3.
	 */
	private List<ScheduleDaysArrayElement> getScheduleDays(Schedule schedule,
			BluSyncScheduleElement scheduleElement) {
		List<ScheduleDaysArrayElement> scheduleDaysArrayElements = new ArrayList<>();

		for (Integer day : schedule.getDayArray()) {
			ScheduleDaysArrayElement daysArrayElement = new ScheduleDaysArrayElement();
			daysArrayElement.setDay(day);
			scheduleDaysArrayElements.add(daysArrayElement);
		}

		return scheduleDaysArrayElements;
	}


	/**
	 * Writes an audit entry with the default fields, the given object name and the cloud name.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action,
			String actionByUser, String actionOnUser,int actionType) {		
		AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
		audit.setActionOnObject(actionOnUser);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
		
	}

	@Override
	public List<String> getAllBackupPolicyNames(int cloudId, String cloudName) {
		// Drops null or empty names, then sorts by String natural order, which is case-sensitive.
		// For example, ["b","A",""] gives ["A","b"].
		List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.loadAllOneDriveBackupPolicies(cloudId);
		return backupPolicyList.stream()
				.filter(policy->!StringUtils.isEmpty(policy.getPolicyName()))
				.sorted(Comparator.comparing(OfficeBackupPolicy::getPolicyName))
				.map(policy->policy.getPolicyName())
				.collect(Collectors.toList());
	}

	/**
	 * An overload that writes through saveAuditHistory without a cloud name, leaving
	 * actionOnObject empty.
	 */
	private void saveStatisticToDatabase(int cloudId, String action,
			String actionByUser,int actionType) {
		AuditHistory audit = auditHistoryDefaultValue(action,
				actionByUser,actionType);
		audit.setActionOnObject("");
		auditHistoryDao.saveAuditHistory(cloudId, audit);
	}

	/**
	 * Shared defaults for every audit entry: the current time and "Portal" as the using object.
	 */
	private AuditHistory auditHistoryDefaultValue(String action, String actionByUser,int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);
		return audit;		
	}


	@Override
	public List<OfficeBackupPolicyElement> loadAllBackupPolicies(int cloudId) {
		// Builds the light view for each policy, plus its mapped-user count as a string. This
		// costs one count query per policy.
		List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao
				.loadAllOneDriveBackupPolicies(cloudId);
		List<OfficeBackupPolicyElement> elements = new ArrayList<>();
		for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
			OfficeBackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			element.setMappedUserCount(Long.toString(userDao.getODBBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicy.getPolicyName())));
			elements.add(element);
		}
        logger.debug("... total no of policies .."+elements.size());
		return elements;
	}
	
	@Override
	public List<OfficeBackupPolicyElement> getAllOfficePoliciesWithPagination(int cloudId, int pageNu) {
		// The page number is passed straight to the DAO, which decides the page size and ordering.
		List<OfficeBackupPolicy> backupPolicyList = oneDriveBackupPolicyDao.getAllOfficePoliciesWithPagination(cloudId,pageNu);
		List<OfficeBackupPolicyElement> elements = new ArrayList<>();
		for (OfficeBackupPolicy backupPolicy : backupPolicyList) {
			OfficeBackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			element.setMappedUserCount(Long.toString(userDao.getODBBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicy.getPolicyName())));
			elements.add(element);
		}
        logger.debug("... total no of policies .."+elements.size());
		return elements;
	}
	
	@Override
	public long getOfficeBkpPoliciesCount(int cloudId) {
		return oneDriveBackupPolicyDao.getOfficeBkpPoliciesCount(cloudId);
		
	}

	/**
	 * The light mapping used for listing and paging. It tolerates null or empty schedule lists and
	 * then leaves the name lists empty.
	 */
	private OfficeBackupPolicyElement loadAllBackupPolicyElements(int cloudId,
			OfficeBackupPolicy backupPolicy) {

		OfficeBackupPolicyElement element = null;

		List<String> odscheduleNames = new ArrayList<>();
		List<String> mailscheduleNames = new ArrayList<>();

		if(backupPolicy==null)
			return null;
		
		if ( !CollectionUtils.isEmpty(backupPolicy.getOdSchedules()))
			for (Schedule schedule : backupPolicy.getOdSchedules()) {
				odscheduleNames.add(schedule.getScheduleName());
			}
		
		if ( !CollectionUtils.isEmpty(backupPolicy.getMailSchedules()))
			for (Schedule schedule : backupPolicy.getMailSchedules()) {
				mailscheduleNames.add(schedule.getScheduleName());
			}

		if (backupPolicy != null) {
			element = new OfficeBackupPolicyElement();

			BeanUtils.copyProperties(backupPolicy, element);
			
			element.setPolicygroupName(backupPolicy.getPolicyName());
			
			element.setOdScheduleNames(new ArrayList<>());
			element.getOdScheduleNames().addAll(odscheduleNames);
			element.setMailScheduleNames(new ArrayList<>());
			element.getMailScheduleNames().addAll(mailscheduleNames);
		}

		return element;
	}

	@Override
	public EditUserBackupPolicyMappingElement getBackupPolicyElements(
			int cloudId, List<String> userNames, User userObj) {
		// Builds one row per named user, filling both policy-name fields from the user's odb
		// policy name. It also lists all existing policy names that are non-null.
		EditUserBackupPolicyMappingElement editUserBackupPolicyMappingElement = new EditUserBackupPolicyMappingElement();
		List<User> userList = userDao.getAllUsersForNames(cloudId, userNames);
		List<UserBackupPolicyMappingElement> elements = new ArrayList<>();
		for (User user : userList) {
			UserBackupPolicyMappingElement element = new UserBackupPolicyMappingElement();
			element.setBackupPolicyName(user.getOdbPolicyName());
			element.setOdbPolicyName(user.getOdbPolicyName());
			element.setUserName(user.getUserName());
			elements.add(element);
		}

		List<String> policyNamesList = oneDriveBackupPolicyDao.loadAllOneDriveBackupPolicies(cloudId)
				.stream()
				.filter(policy->Objects.nonNull(policy.getPolicyName()))
				.map(policy->policy.getPolicyName())
				.collect(Collectors.toList());

		// Collectors.toList does not return null, so this replaces only an empty result with a new
		// empty list.
		if(CollectionUtils.isEmpty(policyNamesList))
			policyNamesList = new ArrayList<String>();

		editUserBackupPolicyMappingElement.setUserBackupPolicyMappingElements(elements);
		editUserBackupPolicyMappingElement.setExistingPolicies(policyNamesList);

		return editUserBackupPolicyMappingElement;
	}
}
