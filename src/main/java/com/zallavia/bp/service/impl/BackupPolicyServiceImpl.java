/*
 * Stores backup policies for a cloud and turns stored policies into the element forms sent to the
 * admin portal and to endpoints. Saving resolves every name in the request to a stored record
 * through the DAOs: folders, exclusions, callouts, schedules, throttlings, filters, gateways and
 * credentials. Missing folder and callout records are created on the way. It then either rewrites
 * the stored policy in two saves, with a field diff for the audit trail, or inserts a new one. The
 * read methods go the other way, flattening linked records into names, paths and the
 * name|type|args callout string that the save path parses back. Endpoint views add per-device
 * folders, gateway lists and vault mappings, while the mapping checks and block methods consult
 * users and read-only admins and log through shared audit helpers.
 */
package com.zallavia.bp.service.impl;

import com.google.common.base.Joiner;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.helper.utils.BackupPolicyDiffFinder;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BSPrivacyGatewayElement;
import com.zallavia.paracloud.element.BSPrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncScheduleElement;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.paracloud.element.CalloutScriptElement;
import com.zallavia.paracloud.element.EndpointUiDisabledPreferencesElement;
import com.zallavia.paracloud.element.EndpointUiPreferencesElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.ScheduleDaysArrayElement;
import com.zallavia.paracloud.element.bp.ExcludedFolderElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupFoldersDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.dao.CalloutScriptDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.ReleaseDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserDefinedFoldersDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.CalloutScript;
import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.ExceptionsToExclusionsFolders;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.OPWS;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Release;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDefinedFolders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Spring service bean whose only fields are the injected DAOs, the logger and one constant, so
 * every call works on its own local data.
 */
@Service
public class BackupPolicyServiceImpl implements BackupPolicyService {

	private static Logger logger = LoggerFactory.getLogger(BackupPolicyServiceImpl.class);

	@Resource
	private BackupPolicyDao backupPolicyDao;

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

	/**
	 * Serves both plain excluded folders and exceptions-to-exclusions; both kinds are looked up by
	 * cloud id and path only, without the cloud name.
	 */
	@Resource
	private ExcludedFoldersDao excludedFoldersDao;

	@Resource
	private ReleaseDao releaseDao;

	/**
	 * Used for user lookups, for fetching a policy by name (getBackupPolicyByPolicyName), for
	 * stamping the policy-modified time and for the mapping checks.
	 */
	@Resource
	private UserDao userDao;

	@Resource
	private BluVaultDao bluVaultDao;

	/**
	 * Written through two different methods: saveAudit (with cloud name) by the six-argument audit
	 * overload and saveAuditHistory (cloud id only) by the four-argument one.
	 */
	@Resource
	private AuditHistoryDao auditHistoryDao;

	/**
	 * Only used to turn the credential identity string sent with a policy into a CloudCredentials
	 * record.
	 */
	@Resource
	private CloudDao cloudDao;

	/**
	 * Set as the gateway throttling name on the endpoint gateway mapping in both
	 * getBluSyncGroupPolicyElement overloads; when no gateway is looped over, that name is never
	 * set.
	 */
	private static final String GATEWAY = "GATEWAY";

	/**
	 * A policy is keyed by cloudId, cloudName and the element's policygroupName; a match means
	 * update, no match means create. userName only goes into the audit record. The order matters:
	 * the baseline for the diff is read from the stored policy before anything on it is cleared or
	 * replaced. Folder ids to delete are gathered first, and deleted only at the very end after
	 * the policy points at the new folder records.
	 */
	@Override
	public void saveBackupPolicy(int cloudId, String cloudName, BackupPolicyElement backupPolicyElement, String userName) {
	  
		// The three path lists are normalised and de-duplicated once here, and these local lists,
		// not the element's own lists, drive all later folder work and the diff; the callout
		// strings are used as sent.
		List<String> backupFolderPaths = removeDuplicateFolderpath(backupPolicyElement.getBackupFolderPaths());																					 		
		List<String> excludedFolderPaths = removeDuplicateFolderpath(backupPolicyElement.getExcludedFolderpaths());																			   						 					  
		List<String> excptionsExcludedFolderPaths = removeDuplicateFolderpath(backupPolicyElement.getExceptionsToExclusions());
		List<String> calloutScripts = backupPolicyElement.getCalloutScripts();
		// Null here selects the create branch everywhere below.
		BackupPolicy existingBackupPolicy = this.backupPolicyDao.getBackupPolicy(cloudId, cloudName, backupPolicyElement.getPolicygroupName());
		
		// Command text is normalised with the same two passes as folder paths: each doubled
		// backslash becomes one, then each backslash-space-backslash becomes one backslash.
		// Example: a\\ \\b becomes a\ \b after the first pass and a\b after the second. A null or
		// empty command is stored as an empty string.
		String preScanCommand = "";
		if (!StringUtils.isEmpty(backupPolicyElement.getPreScanCommand())) {
			String removeExtraSlash = backupPolicyElement.getPreScanCommand().replace("\\\\", "\\");
			preScanCommand = removeExtraSlash.replace("\\ \\", "\\");
		}
		
		// Same normalisation as the pre-scan command.
		String preBackupCommand = "";
		if (!StringUtils.isEmpty(backupPolicyElement.getPreBackupCommand())) {
			String removeExtraSlash = backupPolicyElement.getPreBackupCommand().replace("\\\\", "\\");
			preBackupCommand = removeExtraSlash.replace("\\ \\", "\\");
		}
		
		// Same normalisation as the pre-scan command.
		String postBackupCommand = "";
		
		if(!StringUtils.isEmpty(backupPolicyElement.getPostBackupCommand())) {
			String removeExtraSlash = backupPolicyElement.getPostBackupCommand().replace("\\\\", "\\");
		 	postBackupCommand=removeExtraSlash.replace("\\ \\", "\\");
		}

		List<String> scheduleNames = backupPolicyElement.getScheduleNames();
		List<String> networkThrottlingNames = backupPolicyElement.getNetworkThrottlingNames();
		// Schedules and throttlings are fetched by the requested names in one DAO call each; the
		// names themselves are kept for the diff.
		List<Schedule> schedules = this.schedulesDao.getSchedules(cloudId, cloudName, scheduleNames);
		List<NetworkThrottling> networkThrottlings = this.networkThrottlingDao.getNetworkThrottlings(cloudId, cloudName,
				networkThrottlingNames);
		// A null or empty name list leaves an empty filter list, which then clears the policy's
		// filters; names with no stored filter are dropped by getFiltersbyName.
		List<String> filterNames = backupPolicyElement.getFilterInclusionName();
		ArrayList<InclusionFilter> filters = new ArrayList<>();
		if (!CollectionUtils.isEmpty(filterNames)){
			filters = getFiltersbyName(cloudId, cloudName, filterNames);
		}
		
		List<String> searchfilterNames = backupPolicyElement.getSearchFilterInclusionName();
		ArrayList<InclusionFilter> searchfilters = new ArrayList<>();
		if(!CollectionUtils.isEmpty(searchfilterNames)){
			searchfilters = getFiltersbyName(cloudId, cloudName, searchfilterNames);
		}
		// Stays null when no credential identity is sent, and that null is written onto the policy
		// in both branches, so saving without a credential removes any stored one.
		CloudCredentials cloudCredentials = null;
		// Stays empty for a new policy; for an update it holds the diff text and decides whether
		// an update audit is written.
		String changedFields = "";
		// Baseline copy of the stored policy in element form, compared against the requested state
		// to build changedFields.
		BackupPolicyElement existingBackupPolicyElement = new BackupPolicyElement();
		if(!StringUtils.isEmpty(backupPolicyElement.getCloudCredential())) {
			cloudCredentials = cloudDao.getCloudCredentials(cloudId, backupPolicyElement.getCloudCredential());
		}
		// Filled only for an update: old folder ids for the final delete, plus old paths, gateway
		// names and schedule names for the diff baseline.
		List<ObjectId> existingBackFoldersList = new ArrayList<>(); 
		List<ObjectId> existingCalloutScriptList = new ArrayList<>();
		List<String> existingBackupFolderPath = new ArrayList<>();
		List<String> existingExcludedFolderPath = new ArrayList<>();
		List<String> existingPrivacyGateways = new ArrayList<>();
		List<String> existingScheduleNames = new ArrayList<>();
		// Everything read from the stored policy here goes into the diff baseline. It must be
		// captured before the folders are cleared and the callouts replaced below.
		if(existingBackupPolicy != null){
			// copyProperties moves same-named, type-compatible properties; schedules and folders
			// differ in shape between the two classes, so they are turned into names and paths by
			// hand just below. The loops expect the stored schedule and folder lists to be
			// non-null.
			BeanUtils.copyProperties(existingBackupPolicy, existingBackupPolicyElement);
			for(Schedule sch: existingBackupPolicy.getSchedules()){
				existingScheduleNames.add(sch.getScheduleName());
			}
			existingBackupPolicyElement.setScheduleNames(existingScheduleNames);
			existingBackupPolicyElement.setEndpointUiPreferences(existingBackupPolicy.getEndpointUiPreferences());
			for (BackupFolders backupFolders : existingBackupPolicy.getBackupFolders()) {
				existingBackFoldersList.add(backupFolders.getId());
				existingBackupFolderPath.add(backupFolders.getFolderPath());
			}
			if(existingBackupPolicy.getExcludedFolders() != null) {
				for(ExcludedFolders excludedFolders : existingBackupPolicy.getExcludedFolders()) {
					existingExcludedFolderPath.add(excludedFolders.getFolderPath());
				}
			}
			// Spring's StringUtils.isEmpty on a list is true only for null, so a null list on the
			// request becomes an empty list and an empty list is left alone. The local path lists
			// were built earlier, so this only changes what the element carries into the later
			// property copy.
			if(StringUtils.isEmpty(backupPolicyElement.getExcludedFolderpaths())) {
				backupPolicyElement.setExcludedFolderpaths(new ArrayList<>());
			}
			if(StringUtils.isEmpty(backupPolicyElement.getExceptionsToExclusions())) {
				backupPolicyElement.setExceptionsToExclusions(new ArrayList<>());
			}
			// The folder paths were already copied above, so clearing this in-memory list
			// does not affect the diff. The ids gathered above are used by the delete of the
			// replaced folders.
			existingBackupPolicy.getBackupFolders().clear();
			// The stored callouts are dropped from the policy here and rebuilt from the request
			// below.
			for(CalloutScript script: existingBackupPolicy.getCalloutScripts()){
				existingCalloutScriptList.add(script.getId());
			}
			existingBackupPolicy.setCalloutScripts(new ArrayList<>());
			// First save of an update: the stored record now has no backup folders and no
			// callouts, plus the new credential and normalised commands, until the second save
			// below fills in the rest.
			existingBackupPolicy.setCloudCredentials(cloudCredentials);
			existingBackupPolicy.setPreScanCommand(preScanCommand);
			existingBackupPolicy.setPostBackupCommand(postBackupCommand);
			existingBackupPolicy.setPreBackupCommand(preBackupCommand);
			this.backupPolicyDao.saveBackupPolicy(cloudId, cloudName, existingBackupPolicy);
		}

		// One folder record per normalised path, reused when the path already exists for this
		// cloud, otherwise created and saved with the request's OS type.
		List<BackupFolders> backupFolders = getBackupFolders(cloudId, cloudName, backupPolicyElement, backupFolderPaths);
		List<ExcludedFolders> userExcludedFodlers = new ArrayList<>();
		// removeDuplicateFolderpath never returns null, so this check always passes; an empty path
		// list simply produces an empty result.
		if(!StringUtils.isEmpty(excludedFolderPaths)) {
			userExcludedFodlers = getUserExclusionFolders(cloudId, backupPolicyElement, excludedFolderPaths);
		}
		List<ExceptionsToExclusionsFolders> exceptionToExcludedFodlers = new ArrayList<>();
		if(!StringUtils.isEmpty(excptionsExcludedFolderPaths)) {
			exceptionToExcludedFodlers = getExceptionsToExclusions(cloudId, backupPolicyElement, excptionsExcludedFolderPaths);
		}
		
		// Parses each name|type|args string and saves the matching callout record, creating it
		// when none matches.
		List<CalloutScript> calloutScript = getCalloutScripts(cloudId, cloudName, backupPolicyElement, calloutScripts);
		BackupPolicy backupPolicy = new BackupPolicy();
		// The fresh policy starts as a property copy of the request; list and relation fields
		// whose types differ from the element are then set explicitly from the resolved records.
		BeanUtils.copyProperties(backupPolicyElement, backupPolicy);
		backupPolicy.setPolicyName(backupPolicyElement.getPolicygroupName());
		backupPolicy.setCalloutScripts(new ArrayList<>());
		backupPolicy.getCalloutScripts().addAll(calloutScript);
		backupPolicy.setBackupFolders(new ArrayList<>());
		backupPolicy.getBackupFolders().addAll(backupFolders);
		backupPolicy.setNetworkThrottlings(new ArrayList<>());
		backupPolicy.setSchedules(new ArrayList<>());		
		backupPolicy.getNetworkThrottlings().addAll(networkThrottlings);
		backupPolicy.getSchedules().addAll(schedules);
		backupPolicy.setInclusionFilter(filters);
		backupPolicy.setSearchInclusionFilter(searchfilters);
		backupPolicy.setShareEnabled(backupPolicyElement.isShareEnabled());
		backupPolicy.setAllowDownload(backupPolicyElement.isAllowDownload());
		backupPolicy.setComplexPassword(backupPolicyElement.isComplexPassword());
		backupPolicy.setShareExpireDateEnable(backupPolicyElement.isShareExpireDateEnable());
		backupPolicy.setHighSecureShareEnabled(backupPolicyElement.isHighSecureShareEnabled());
		backupPolicy.setSearchAlgoForPg(backupPolicyElement.getSearchAlgoForPg());
		// new ArrayList on a null list throws, so both preference lists on the request must be
		// non-null.
		backupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
		backupPolicy.setEndpointDisabledUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointDisabledUiPreferences()));
		// Excluded and exception lists are only assigned when at least one entry was resolved;
		// otherwise this code leaves them as the property copy left them.
		if(!userExcludedFodlers.isEmpty()) {
			backupPolicy.setExcludedFolders(new ArrayList<>());
			backupPolicy.getExcludedFolders().addAll(userExcludedFodlers);
		}
		if(!exceptionToExcludedFodlers.isEmpty()) {
			backupPolicy.setExceptionsToExclusions(new ArrayList<>());
			backupPolicy.getExceptionsToExclusions().addAll(exceptionToExcludedFodlers);
		}
		
		// The existing gateway names must be read into the baseline here, before
		// setPrivacyGateWayElements replaces the list. With no gateways, the stored
		// list is set to empty and the baseline keeps no gateway mapping.
		if (existingBackupPolicy != null) {
			// Spring's isEmpty is a null check here, so a non-null but empty gateway list goes to
			// the else branch and the baseline gets a mapping element with no names.
			if(StringUtils.isEmpty(existingBackupPolicy.getPrivacyGateways())) {
				existingBackupPolicy.setPrivacyGateways(new ArrayList<>());
			}else {
				PrivacyGatewayMappingElement privacyGatewayMappingElement = new PrivacyGatewayMappingElement();
				for(PrivacyGateway gateway: existingBackupPolicy.getPrivacyGateways()) {
					existingPrivacyGateways.add(gateway.getGatewayName());
				}
				privacyGatewayMappingElement.setPrivacyGatewayNames(existingPrivacyGateways);
				existingBackupPolicyElement.setPrivacyGatewayMappingElement(privacyGatewayMappingElement);
			}
			// The requested state in element form: built from the fresh policy, with paths,
			// gateway mapping and schedule names taken from the request so both sides of the diff
			// have the same shape.
			BackupPolicyElement tempBackupPolicyElement = new BackupPolicyElement();
			BeanUtils.copyProperties(backupPolicy, tempBackupPolicyElement);
			tempBackupPolicyElement.setBackupFolderPaths(backupFolderPaths);
			// StringUtils.isEmpty acts as a null check here. An empty exclusion list still
			// overwrites the paths copied from the policy.
			if(!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
				// Turns the resolved exclusion records back into paths, skipping records without a
				// path.
				tempBackupPolicyElement.setExcludedFolderpaths(backupPolicy.getExcludedFolders().stream()
						.filter(folder -> Objects.nonNull(folder.getFolderPath())).map(folder -> folder.getFolderPath())
						.collect(Collectors.toList()));
			}
			// Same conversion for exceptions to exclusions.
			if(!StringUtils.isEmpty(backupPolicy.getExceptionsToExclusions())) {
				tempBackupPolicyElement.setExceptionsToExclusions(backupPolicy.getExceptionsToExclusions().stream()
						.filter(folder -> Objects.nonNull(folder.getFolderPath())).map(folder -> folder.getFolderPath())
						.collect(Collectors.toList()));
			}
			// These path lists are never null, so the baseline always takes the stored paths, even
			// when there are none.
			if(!StringUtils.isEmpty(existingBackupFolderPath)) {
				existingBackupPolicyElement.setBackupFolderPaths(existingBackupFolderPath);
			}
			if(!StringUtils.isEmpty(existingExcludedFolderPath)) {
				existingBackupPolicyElement.setExcludedFolderpaths(existingExcludedFolderPath);
			}
			// The gateway mapping and schedule names come straight from the request, so a schedule
			// name with no stored schedule still shows up as a change in the diff.
			tempBackupPolicyElement.setPrivacyGatewayMappingElement(backupPolicyElement.getPrivacyGatewayMappingElement());
			tempBackupPolicyElement.setScheduleNames(scheduleNames);
			BackupPolicyDiffFinder backupPolicyDiffFinder = new BackupPolicyDiffFinder();
			// The result is used only as text in the audit message; an empty result means no
			// update audit is written.
			changedFields = backupPolicyDiffFinder.findDiff(existingBackupPolicyElement, tempBackupPolicyElement);
		}
		// One timestamp for both branches, later compared by isPolicyModified with the user's
		// policy-modified time.
		long currentTimeMillis = System.currentTimeMillis();
		if (existingBackupPolicy != null) {
			// copyProperties overwrites the id and statistics flag with whatever the freshly built
			// policy holds; saving and restoring them keeps the stored record's identity and its
			// statistics setting.
			ObjectId id = existingBackupPolicy
					.getId();																					  
			boolean statisticsEnabled = existingBackupPolicy.isStatisticsCollectorEnabled();
			BeanUtils.copyProperties(backupPolicy, existingBackupPolicy);
			existingBackupPolicy.setId(id);			 														   
			existingBackupPolicy.setStatisticsCollectorEnabled(statisticsEnabled);
			// The shallow copy leaves this list as the same object the fresh policy holds;
			// clearing and refilling it from backupFolders gives the resolved folders either way.
			existingBackupPolicy.getBackupFolders().clear();
			existingBackupPolicy.getBackupFolders().addAll(backupFolders);
			// When no exclusions were given, the excluded-folder list set by the copy of the new policy
			// is left as it is.
			if(!userExcludedFodlers.isEmpty()) {
				existingBackupPolicy.getExcludedFolders().clear();
				existingBackupPolicy.getExcludedFolders().addAll(userExcludedFodlers);
			}
			// Compared later by isPolicyModified with the user's own time for this policy.
			existingBackupPolicy.setLastModifiedTimestamp(currentTimeMillis);
			// Replaces the gateway list by looking up each requested name; the request's mapping
			// element and its name list must be non-null.
			setPrivacyGateWayElements(cloudId, cloudName, existingBackupPolicy,
					backupPolicyElement.getPrivacyGatewayMappingElement());
			// These fields are set again because the property copy brought over the raw request
			// values, such as commands that were not normalised; the credential is resolved
			// separately and may be null.
			existingBackupPolicy.setCloudCredentials(cloudCredentials);
			existingBackupPolicy.setInclusionFilter(filters);
			existingBackupPolicy.setSearchInclusionFilter(searchfilters);
			existingBackupPolicy.setEndpointUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointUiPreferences()));
			existingBackupPolicy.setEndpointDisabledUiPreferences(new ArrayList<>(backupPolicyElement.getEndpointDisabledUiPreferences()));
			logger.debug("edit policy with endpointDisabledUiPreferences");
			existingBackupPolicy.setPreScanCommand(preScanCommand);
			existingBackupPolicy.setPostBackupCommand(postBackupCommand);
			existingBackupPolicy.setPreBackupCommand(preBackupCommand);
			// Second save of an update, holding the complete new state.
			this.backupPolicyDao.saveBackupPolicy(cloudId, cloudName, existingBackupPolicy);
			// Runs after the save so the time stamped for users of this policy name is at least
			// the policy's new timestamp.
			this.userDao.updateBackupPolicyModifiedTime(cloudId, existingBackupPolicy.getPolicyName());
			
			// The update audit names the policy in the action text and leaves the target object
			// empty, unlike the create audit below.
			if(!StringUtils.isEmpty(changedFields)) {
				this.saveStatisticToDatabase(cloudId, cloudName, " modified backup policy "+backupPolicyElement.getPolicygroupName()+". The changed fields are "+
							changedFields, userName, "", PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue());
			}
			
		} else {
			// Create path: the raw commands from the property copy are replaced with the
			// normalised ones before the only save.
			backupPolicy.setLastModifiedTimestamp(currentTimeMillis);
			setPrivacyGateWayElements(cloudId, cloudName, backupPolicy,
					backupPolicyElement.getPrivacyGatewayMappingElement());
			backupPolicy.setCloudCredentials(cloudCredentials);
			logger.debug("save policy with endpointDisabledUiPreferences");
			backupPolicy.setPreScanCommand(preScanCommand);
			backupPolicy.setPostBackupCommand(postBackupCommand);
			backupPolicy.setPreBackupCommand(preBackupCommand);
			this.backupPolicyDao.saveBackupPolicy(cloudId, cloudName, backupPolicy);

			// A create is always audited, with the policy name as the target object.
			this.saveStatisticToDatabase(cloudId, cloudName, "created backup policy", userName,
					backupPolicyElement.getPolicygroupName(), PCActionTypes.BACKUP_POLICY_CREATE.getActionTypeValue());

		}

		// Only an update fills this list, so a create never deletes folders. The delete runs last,
		// after the policy has been saved pointing at the newly resolved folders.
		if(!CollectionUtils.isEmpty(existingBackFoldersList)){
			this.backupFoldersDao.deleteBackupFoldersForPolicyId(cloudId, cloudName, existingBackFoldersList);
		}
	}

	/**
	 * Normalises each path like the commands in saveBackupPolicy, then removes duplicates with a
	 * LinkedHashSet so first-seen order is kept. Example: C:\\Data, C:\Data and D:\ \X give
	 * C:\Data and D:\X. A null or empty input gives an empty list, never null; entries must be
	 * non-null.
	 */
	private List<String> removeDuplicateFolderpath(List<String> folderPathList) {
		List<String> normalisedFolderPaths = new ArrayList<>();
		if (!CollectionUtils.isEmpty(folderPathList)) {
			for (String folderPath : folderPathList) {
				String removeExtraSlash = folderPath.replace("\\\\", "\\");
				String removeExtraSlashAndSpace = removeExtraSlash.replace("\\ \\", "\\");
				normalisedFolderPaths.add(removeExtraSlashAndSpace);
			}
			Set<String> set = new LinkedHashSet<>();
			set.addAll(normalisedFolderPaths);
			normalisedFolderPaths.clear();
			normalisedFolderPaths.addAll(set);
		}
		return normalisedFolderPaths;
	}
	/**
	 * Result order follows the input paths. Lookup is by cloud and path, so two policies listing
	 * the same path share one folder record; a new record gets the request's OS type and is saved
	 * before it is returned.
	 */
	private List<BackupFolders> getBackupFolders(int cloudId, String cloudName, BackupPolicyElement backupPolicyElement,
			List<String> backupFolderPaths) {
		List<BackupFolders> backupFolders = new ArrayList<BackupFolders>();
		for (String backupFolderPath : backupFolderPaths) {
			BackupFolders backupFoldersObj = this.backupFoldersDao.getBackupFolders(cloudId, cloudName,
					backupFolderPath);
			if (backupFoldersObj == null) {
				backupFoldersObj = new BackupFolders();
				backupFoldersObj.setFolderPath(backupFolderPath);
				backupFoldersObj.setOs(backupPolicyElement.getOsType());
				this.backupFoldersDao.saveBackupFolders(cloudId, cloudName, backupFoldersObj);
			}
			backupFolders.add(backupFoldersObj);
		}
		return backupFolders;
	}
	
	/**
	 * Lookup is by cloud id and path only. A found record with an empty path is treated as
	 * missing, and a new record is created and saved in its place.
	 */
	private List<ExcludedFolders> getUserExclusionFolders(int cloudId, BackupPolicyElement backupPolicyElement, List<String> userExcludedFoldersPath) {
		List<ExcludedFolders> userExcludedFoldersList = new ArrayList<>();
		for (String backupFolderPath : userExcludedFoldersPath) {
			ExcludedFolders excludedFolders = this.excludedFoldersDao.getExcludedFoldersByPath(cloudId, backupFolderPath);
			if(excludedFolders == null || StringUtils.isEmpty(excludedFolders.getFolderPath())) {
				excludedFolders = new ExcludedFolders();
				excludedFolders.setFolderPath(backupFolderPath);
				this.excludedFoldersDao.saveExcludedFolders(cloudId, excludedFolders);
			}
			userExcludedFoldersList.add(excludedFolders);
		}
		return userExcludedFoldersList;
	}
	
	/**
	 * Same reuse-or-create rule as the excluded folders, stored through the excluded folders DAO
	 * as exceptions to exclusions.
	 */
	private List<ExceptionsToExclusionsFolders> getExceptionsToExclusions(int cloudId, BackupPolicyElement backupPolicyElement, List<String> exceptionsToExclusions) {
		List<ExceptionsToExclusionsFolders> exeptionToExcludedFoldersList = new ArrayList<>();
		for(String exceptionsFolder : exceptionsToExclusions) {
			ExceptionsToExclusionsFolders excludedFolders = this.excludedFoldersDao.getExceptionsToExclusions(cloudId, exceptionsFolder);
			if(excludedFolders == null || StringUtils.isEmpty(excludedFolders.getFolderPath())) {
				excludedFolders = new ExceptionsToExclusionsFolders();
				excludedFolders.setFolderPath(exceptionsFolder);
				this.excludedFoldersDao.saveExceptionsToExclusionsFolders(cloudId, excludedFolders);
			}
			exeptionToExcludedFoldersList.add(excludedFolders);
		}
		return exeptionToExcludedFoldersList;
	}

	/**
	 * Each entry has the form name|type|args, with args comma-separated; the regex escape makes
	 * the pipe a literal. Example: backup.sh|pre|a,b gives name backup.sh, type pre and args [a,
	 * b]. With only name|type, or a trailing empty field like name|type| (split drops trailing
	 * empties), the args stay null. Entries need at least a name and a type. A matching record,
	 * found by name and args, has its type and args overwritten and is saved again.
	 */
	private List<CalloutScript> getCalloutScripts(int cloudId, String cloudName,
			BackupPolicyElement backupPolicyElement, List<String> calloutScripts) {
		List<CalloutScript> calloutScriptList = new ArrayList<CalloutScript>();
		for (String calloutscriptstr : calloutScripts) {
			String[] stringList = calloutscriptstr.split("\\|");
			List<String> argsList = null;
			if (stringList.length > 2) {
				argsList = Arrays.asList(stringList[2].split(","));
			}
			CalloutScript calloutScript = this.calloutScriptDao.getCalloutScript(cloudId, cloudName, stringList[0],
					argsList);
			if (calloutScript == null) {
				calloutScript = new CalloutScript();
				calloutScript.setScriptName(stringList[0]);
			}
			calloutScript.setScriptType(stringList[1]);
			calloutScript.setScriptArgs(argsList);
			this.calloutScriptDao.saveCalloutScript(cloudId, cloudName, calloutScript);
			calloutScriptList.add(calloutScript);
		}
		return calloutScriptList;
	}

	/**
	 * Returns null when no policy has this name.
	 */
	@Override
	public BackupPolicyElement getBackupPolicy(int cloudId, String cloudName,String policyName) {
		BackupPolicy backupPolicy=backupPolicyDao.getBackupPolicy(cloudId, cloudName, policyName);
		return getBackupPolicyElement(cloudId, backupPolicy);
	}

	/**
	 * Converts every stored policy of the cloud with the full admin conversion; the DAO is queried
	 * by cloud id alone.
	 */
	@Override
	public List<BackupPolicyElement> getAllBackupPolicies(int cloudId, String cloudName) {
		List<BackupPolicy> backupPolicyList=this.backupPolicyDao.getAllBackupPolicies(cloudId);
		List<BackupPolicyElement> elements = new ArrayList<>();
		for(BackupPolicy backupPolicy: backupPolicyList) {
			BackupPolicyElement element = getBackupPolicyElement(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Returns null when the DAO finds no policy for the device.
	 */
	@Override
	public BackupPolicyElement getBackupPolicyForDevice(int cloudId, String cloudName, String deviceUUID) {
		BackupPolicy backupPolicy=backupPolicyDao.getBackupPolicyForDevice(cloudId, cloudName, deviceUUID);
		return getBackupPolicyElement(cloudId, backupPolicy);
	}

	/**
	 * Builds the admin element from a stored policy and returns null for a null policy. Schedules,
	 * throttlings and callouts become names or strings; the callout string uses the name|type|args
	 * form that getCalloutScripts parses, so null args give name|type| with an empty tail. Null
	 * folder, exclusion, callout and gateway entries are skipped. The schedule, throttling,
	 * folder, callout, filter and gateway lists must be non-null.
	 */
	private BackupPolicyElement getBackupPolicyElement(int cloudId, BackupPolicy backupPolicy) {
		BackupPolicyElement element = null;
		List<String> folderPaths  = new ArrayList<>();
		List<String> userExcludedFolderPaths = new ArrayList<>();
		List<String> userExceptionToExcludedFolderPaths = new ArrayList<>();
		List<String> scheduleNames = new ArrayList<>();
		List<String> networkThrottlingNames = new ArrayList<>();
		List<String> calloutScriptStrs = new ArrayList<>();
		
		if(backupPolicy == null)
			return null;

		for(Schedule schedule : backupPolicy.getSchedules()){
			scheduleNames.add(schedule.getScheduleName());
		}
		
		for(NetworkThrottling networkThrottling : backupPolicy.getNetworkThrottlings()){
			networkThrottlingNames.add(networkThrottling.getNetworkThrottlingName());
		}
		
		for(BackupFolders backupFolder:backupPolicy.getBackupFolders()){
			BackupFolderElement backupFolderElement = new BackupFolderElement();
			
			if(backupFolder == null)
				continue;
			backupFolderElement.setFolderPath(backupFolder.getFolderPath());
			backupFolderElement.setOsType(backupFolder.getOs());
			folderPaths.add(backupFolder.getFolderPath());
		}
		
		for(CalloutScript calloutScript: backupPolicy.getCalloutScripts()){
			if(calloutScript != null){
				List<String> scriptArgs = calloutScript.getScriptArgs();
				String scriptArgstr = "";
				if(scriptArgs != null){
					scriptArgstr = Joiner.on(",").skipNulls().join(scriptArgs);
				}
				calloutScriptStrs.add(calloutScript.getScriptName()+"|"+calloutScript.getScriptType()+"|"+scriptArgstr);
			}
		}
		
		if (backupPolicy != null) {
			element = new BackupPolicyElement();
			BeanUtils.copyProperties(backupPolicy, element);
			element.setPolicygroupName(backupPolicy.getPolicyName());
			element.setBackupFolderPaths(new ArrayList());
			element.getBackupFolderPaths().addAll(folderPaths);
			// A zero or negative megabyte value falls back to the other throttle value. Example:
			// nwFromClientToPGMB 0 and nwFromClientToPG 50 give 50.
			if(element.getNwFromClientToPGMB() <= 0) {
				element.setNwFromClientToPGMB(element.getNwFromClientToPG().longValue());
			}
			// The copied exclusion paths are only overwritten when at least one non-null record
			// exists.
			if(!StringUtils.isEmpty(backupPolicy.getExcludedFolders())) {
				for(ExcludedFolders userExcludedFolders:backupPolicy.getExcludedFolders()){
					ExcludedFolderElement userExcludedFolderElement = new ExcludedFolderElement();
					
					if(userExcludedFolders == null)
						continue;
					userExcludedFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
					userExcludedFolderPaths.add(userExcludedFolders.getFolderPath());
				}
				if(!userExcludedFolderPaths.isEmpty()) {
					element.setExcludedFolderpaths(userExcludedFolderPaths);
				}
			}
			// Same rule for exceptions to exclusions.
			if(!StringUtils.isEmpty(backupPolicy.getExceptionsToExclusions())) {
				for(ExceptionsToExclusionsFolders userExcludedFolders:backupPolicy.getExceptionsToExclusions()){
					ExcludedFolderElement userExcludedFolderElement = new ExcludedFolderElement();
					
					if(userExcludedFolders == null)
						continue;
					userExcludedFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
					userExceptionToExcludedFolderPaths.add(userExcludedFolders.getFolderPath());
				}
				if(!userExceptionToExcludedFolderPaths.isEmpty()) {
					element.setExceptionsToExclusions(userExceptionToExcludedFolderPaths);
				}
			}
			element.setCalloutScripts(calloutScriptStrs);
			List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
			
			// Unlike the search filters below, the inclusion filter list is streamed without a
			// null check; names are only set when at least one filter has a name.
			List<String> filterNames = filters.stream().filter(filter -> Objects.nonNull(filter.getFilterName()))
					.map(filter -> filter.getFilterName()).collect(Collectors.toList());
			if(!CollectionUtils.isEmpty(filterNames)) {
				element.setFilterInclusionName(filterNames);
			}
			
			List<InclusionFilter> searchfilters = backupPolicy.getSearchInclusionFilter();
			if(!CollectionUtils.isEmpty(searchfilters)) {
				List<String> searchFilterNames = searchfilters.stream()
						.filter(filter -> Objects.nonNull(filter.getFilterName())).map(filter -> filter.getFilterName())
						.collect(Collectors.toList());
				if(!CollectionUtils.isEmpty(searchFilterNames)) {
					element.setSearchFilterInclusionName(searchFilterNames);
				}
			}
			element.setSearchFilterType(backupPolicy.getSearchFilterType());
			element.setNetworkThrottlingNames(new ArrayList());
			element.setScheduleNames(new ArrayList());
			element.getNetworkThrottlingNames().addAll(networkThrottlingNames);
			element.getScheduleNames().addAll(scheduleNames);
			// Passes the stored list itself, not a copy.
			element.setEndpointUiPreferences(backupPolicy.getEndpointUiPreferences());
			List<PrivacyGateway> privacyGateways = backupPolicy.getPrivacyGateways();
			PrivacyGatewayMappingElement mappingElement = new PrivacyGatewayMappingElement();
			List<String> pgList = new ArrayList<>();
			for (PrivacyGateway privacyGateway : privacyGateways) {
				if(privacyGateway == null)
					continue;
				// The fixed throttling name is set only when at least one non-null gateway exists.
				mappingElement.setGatewayNwThrottlingName("PGThrottle-name");
				pgList.add(privacyGateway.getGatewayName());
			}
			
			mappingElement.setPrivacyGatewayNames(new ArrayList());
			// The final names list holds every non-null gateway's name, in stored order.
			mappingElement.setPrivacyGatewayNames(pgList);
			element.setPrivacyGatewayMappingElement(mappingElement);
			element.setSearchAlgoForPg(backupPolicy.getSearchAlgoForPg());
			// Only the identity string is sent back, the same value saveBackupPolicy uses to
			// resolve the credential.
			if (backupPolicy.getCloudCredentials() != null) {
				element.setCloudCredential(backupPolicy.getCloudCredentials().getIdentity());
			}
		}
		return element;
		
	}
	
	/**
	 * Light conversion used by the list views: a property copy plus policy name, schedule names
	 * and inclusion filter names, skipping null filters and empty names. The filter name list is
	 * always set, possibly empty. Returns null for a null policy; the schedule list must be
	 * non-null.
	 */
	private BackupPolicyElement loadAllBackupPolicyElements(int cloudId, BackupPolicy backupPolicy) {
		BackupPolicyElement element = null;
		List<String> scheduleNames = new ArrayList<>();
		List<String> fileterNames = new ArrayList<>();

		if(backupPolicy == null)
			return null;

		for(Schedule schedule : backupPolicy.getSchedules()){
			scheduleNames.add(schedule.getScheduleName());
		}
		if (!CollectionUtils.isEmpty(backupPolicy.getInclusionFilter())) {
			for (InclusionFilter filter : backupPolicy.getInclusionFilter()) {
				if (filter != null && !StringUtils.isEmpty(filter.getFilterName())){
					fileterNames.add(filter.getFilterName());
				}
			}
		}
		
		
		if (backupPolicy != null) {
			element = new BackupPolicyElement();
			BeanUtils.copyProperties(backupPolicy, element);
			element.setPolicygroupName(backupPolicy.getPolicyName());
			element.setScheduleNames(new ArrayList());
			element.getScheduleNames().addAll(scheduleNames);
			element.setFilterInclusionName(fileterNames);
		}
		return element;
		
	}

	/**
	 * Passes the time straight to the DAO and returns its answer.
	 */
	@Override
	public Boolean getBackupPolicy(int cloudId, String cloudName, String policyName, long lastModifiedTime) {
		return this.backupPolicyDao.getBackupPolicy(cloudId, cloudName, policyName,
				lastModifiedTime);
	}

	/**
	 * True when the user has a policy name, that policy exists, and its last-modified timestamp is
	 * at or after the user's own policy-modified time. Example: user time 1000 with policy time
	 * 1000 gives true, policy time 900 gives false. A missing user, policy name or policy gives
	 * false.
	 */
	@Override
	public Boolean isPolicyModified(int cloudId, String cloudName, String userName, Long lastModifiedTimeVal) {
		boolean isPolicyModified = false;
		User user = this.userDao.getUserByName( cloudId, userName);
		if(user!=null && !StringUtils.isEmpty(user.getPolicyName())) {
			long userPolicyModifiedTime = user.getPolicyModifiedTime();
			BackupPolicy bkpPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());
			if(bkpPolicy != null) {
				long policyModifiedTime = bkpPolicy.getLastModifiedTimestamp();
				if(policyModifiedTime >= userPolicyModifiedTime){
					isPolicyModified=true;
					return isPolicyModified;
				}
			}
		}
		return isPolicyModified;
	}


	/**
	 * All gateways of the cloud are loaded once, and the policy's list is replaced by one entry
	 * per requested name, in request order. A name with no match adds a null entry, which the read
	 * paths skip, and a repeated name adds the same gateway twice.
	 */
	private void setPrivacyGateWayElements(int cloudId, String cloudName, BackupPolicy backupPolicy,
			PrivacyGatewayMappingElement privacyGatewayMappingElement) {

		List<PrivacyGateway> allGateways=this.privacyGateWayDao.getAllGateways(cloudId);
		backupPolicy.setPrivacyGateways(new ArrayList<PrivacyGateway>());
		List<String> pgList = privacyGatewayMappingElement.getPrivacyGatewayNames();
		for (String pgname : pgList) {
			PrivacyGateway gateway = getPrivacyGateWay(allGateways, pgname);
			backupPolicy.getPrivacyGateways().add(gateway);
		}
	}

	/**
	 * Linear scan returning the first gateway whose name equals the given one, or null; every
	 * gateway in the list must have a non-null name.
	 */
	private PrivacyGateway getPrivacyGateWay(List<PrivacyGateway> pgList, String gateWayName) {
		PrivacyGateway privacyGateway = null;
		for (PrivacyGateway gateway : pgList) {
			if (gateway.getGatewayName().equals(gateWayName)) {
				privacyGateway = gateway;
				break;
			}
		}
		return privacyGateway;
	}

	/**
	 * Endpoint view for the user's assigned policy; the user and the policy must both exist.
	 * Property copy first, then string limits, filters, schedules, gateways, folders, callouts,
	 * throttlings, vault mappings and UI preferences are built. The last-modified value comes from
	 * the user's sync-policy time, not from the policy.
	 */
	@Override
	public BluSyncGroupBackupPolicyElement getBluSyncGroupPolicyElement(int cloudId, String cloudName, String userName,
			String deviceUUID) {
		BluSyncGroupBackupPolicyElement element = new BluSyncGroupBackupPolicyElement();
		User user = this.userDao.getUserByName( cloudId, userName);
		BackupPolicy backupPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());

		BeanUtils.copyProperties(backupPolicy, element);
		element.setPolicygroupName(backupPolicy.getPolicyName());
		// A zero limit or chunk size leaves whatever the property copy set; otherwise the number
		// is sent as text, for example 500 becomes "500".
		if (backupPolicy.getCrawlLimit() != 0) {
			element.setCrawlLimit(String.valueOf(backupPolicy.getCrawlLimit()));
		}
		if (backupPolicy.getFileChunkableSize() != 0) {
			element.setFileChunkableSize(String.valueOf(backupPolicy.getFileChunkableSize()));
		}
		List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
		if (!CollectionUtils.isEmpty(filters)) {
			// Both filter elements take their type from the policy's single filterType.
			element.setInclusionFilterElement(getFilter(filters, backupPolicy.getFilterType()));
		}
		List<InclusionFilter> searcFilters = backupPolicy.getSearchInclusionFilter();
		if(!CollectionUtils.isEmpty(searcFilters)){
			element.setSearchInclusionFilterElement(getFilter(searcFilters, backupPolicy.getFilterType()));
		}
		List<BluSyncScheduleElement> scheduleElements = getScheduleElements(backupPolicy);

		BSPrivacyGatewayMappingElement mappingElement = new BSPrivacyGatewayMappingElement();

		mappingElement.setBsPrivacyGatewayElementsList(new ArrayList<BSPrivacyGatewayElement>());

		// With no gateways on the policy, every cloud gateway whose product type is empty,
		// "bluvault" or "both" (case-insensitive) is listed instead; otherwise only the policy's
		// non-null gateways are listed.
		if (CollectionUtils.isEmpty(backupPolicy.getPrivacyGateways())) {
			List<PrivacyGateway> privacygateways = this.privacyGateWayDao.getAllGateways(cloudId);

			for (PrivacyGateway childPrivacyGateway : privacygateways) {
				if (StringUtils.isEmpty(childPrivacyGateway.getProductType())
						|| "bluvault".equalsIgnoreCase(childPrivacyGateway.getProductType())
						|| "both".equalsIgnoreCase(childPrivacyGateway.getProductType())) {
					mappingElement.setGatewayNwThrottlingName(GATEWAY);
					BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
					pgelement.setName(childPrivacyGateway.getGatewayName());
					pgelement.setType(childPrivacyGateway.getType());
					mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
				}
			}
		} else {
			for (PrivacyGateway gateway : backupPolicy.getPrivacyGateways()) {
				mappingElement.setGatewayNwThrottlingName(GATEWAY);
				if (gateway == null)
					continue;
				BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
				pgelement.setName(gateway.getGatewayName());
				pgelement.setType(gateway.getType());
				mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
			}
		}
		element.setBSPrivacyGatewayMappingElement(mappingElement);
		// Policy folders come first, then this device and user's own inclusion folders, which
		// carry no OS type.
		List<BackupFolderElement> backupFolderElements = getBackupFolderElements(backupPolicy);

		List<UserDefinedFolders> userDefinedFoldersList = userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
		List<ExcludedFolders> userExcludedFoldersList = backupPolicy.getExcludedFolders();
		List<ExceptionsToExclusionsFolders> userExceptionsToExcludedFoldersList = backupPolicy.getExceptionsToExclusions();
		List<UserDefinedFolders> userDeviceExcludedFoldersList = userDefinedFoldersDao.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName);
		
		List<CalloutScriptElement> calloutScriptElements = getCalloutScriptElements(backupPolicy);

		if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
			for (UserDefinedFolders userDefinedFolders : userDefinedFoldersList) {
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(userDefinedFolders.getFolderPath());
				backupFolderElements.add(backupFolderElement);
			}
		}
		
		// Always starts as a new list, so endpoints get an empty list rather than none. Policy
		// exclusions come first, then this device and user's own exclusions.
		element.setExcludedFolderPaths(new ArrayList<>());
		if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
			
			for (ExcludedFolders userExcludedFolders : userExcludedFoldersList) {
				if(userExcludedFolders == null)
					continue;
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
				element.getExcludedFolderPaths().add(backupFolderElement);
			}
		}
		if(!CollectionUtils.isEmpty(userDeviceExcludedFoldersList)) {
			for (UserDefinedFolders userExcludedFolders : userDeviceExcludedFoldersList) {
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
				element.getExcludedFolderPaths().add(backupFolderElement);
			}
		}
		
		// Exceptions come only from the policy; there is no per-device list for them.
		element.setExceptionsToExclusions(new ArrayList<>());
		if (!CollectionUtils.isEmpty(userExceptionsToExcludedFoldersList)) {
			for (ExceptionsToExclusionsFolders userExcludedFolders : userExceptionsToExcludedFoldersList) {
				if(userExcludedFolders == null)
					continue;
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
				element.getExceptionsToExclusions().add(backupFolderElement);
			}
		}
		
		List<NetworkThrottlingElement> networkThrottlingElements = getNetworkThrottlingElements(backupPolicy);

		element.setScheduleElements(scheduleElements);
		// Only the presence of a current release matters; the release contents are not read.
		List<Release> relealseList = this.releaseDao.getAllCurrentVersions();
		// The version is set only when at least one current release exists; otherwise it keeps
		// whatever the copy of the policy left.
		if (relealseList != null && !relealseList.isEmpty()) {
			element.setUiVersion(1);
		}
		element.setStatisticsCollectorEnabled(backupPolicy.isStatisticsCollectorEnabled());
		element.setBackupFolderPaths(backupFolderElements);
		element.setCalloutScriptElements(calloutScriptElements);
		element.setNetworkThrottlingElements(networkThrottlingElements);
		element.setLastModifiedTimestamp(user.getSyncPolicyModifiedTime());
		element.setPolicyRefresh(backupPolicy.getPolicyRefresh());
		// A null or empty statistics refresh falls back to the policy refresh. Example: no
		// statistics refresh and a policy refresh of 60 gives 60.
		if (!StringUtils.isEmpty(backupPolicy.getStatisticsRefresh())) {
			element.setStatisticsRefresh(backupPolicy.getStatisticsRefresh());
		} else {
			element.setStatisticsRefresh(backupPolicy.getPolicyRefresh());
		}
		
		// Every vault mapping of the cloud is copied; the element's vault list is only set when at
		// least one exists.
		List<BluVault> ebmsMappingsList = bluVaultDao.getAllBluVaults(cloudId, cloudName);
		List<BluVaultMappingElement> ebmsMappingElements = new ArrayList<BluVaultMappingElement>();
		if(!CollectionUtils.isEmpty(ebmsMappingsList)) {
			for (BluVault ebmsMapping : ebmsMappingsList) {
				BluVaultMappingElement ebmsMappingElement = new BluVaultMappingElement();
				BeanUtils.copyProperties(ebmsMapping, ebmsMappingElement);
				ebmsMappingElements.add(ebmsMappingElement);
			}
			element.setBluVaultMappingElements(ebmsMappingElements);
		}
		element.setFullBackupEnabled(backupPolicy.isFullBackupEnabled());
		element.setFullBackupStartDate(backupPolicy.getFullBackupStartDate());
		// Each preference string is wrapped in its own element; both lists are always set,
		// possibly empty.
		List<EndpointUiPreferencesElement> uiPreferenceElements = new ArrayList<>();
		if(!CollectionUtils.isEmpty(backupPolicy.getEndpointUiPreferences())) {
			for(String uiPreference : backupPolicy.getEndpointUiPreferences()) {
				EndpointUiPreferencesElement endpointUiPreferencesElement = new EndpointUiPreferencesElement();
				endpointUiPreferencesElement.setEndpointsUiPreferences(uiPreference);
				uiPreferenceElements.add(endpointUiPreferencesElement);
			}
		}
		List<EndpointUiDisabledPreferencesElement> uiDisabledPreferenceElements = new ArrayList<>();
		if(!CollectionUtils.isEmpty(backupPolicy.getEndpointDisabledUiPreferences())) {
			for(String uiPreference : backupPolicy.getEndpointDisabledUiPreferences()) {
				EndpointUiDisabledPreferencesElement endpointUiDisabledPreferencesElement = new EndpointUiDisabledPreferencesElement();
				endpointUiDisabledPreferencesElement.setEndpointDisabledUiPreferences(uiPreference);
				uiDisabledPreferenceElements.add(endpointUiDisabledPreferencesElement);
			}
		}
		element.setEndpointUiDisabledPreferencesElementList(uiDisabledPreferenceElements);
		element.setEndpointUiPreferencesElementList(uiPreferenceElements);
		return element;
	}

	/**
	 * The filter name comes from the first entry only, and the type comes from the caller; callers
	 * pass only non-empty lists. Extensions are joined with commas and the trailing comma is cut
	 * by the ",$" regex. Example: pdf and doc give "pdf,doc," and then "pdf,doc".
	 */
	private InclusionFilterElement getFilter(List<InclusionFilter> filters, String filterType) {
		InclusionFilterElement filterElement = new InclusionFilterElement();
		StringBuilder fileExtensions = new StringBuilder();
		InclusionFilter inclusionFilter = new InclusionFilter();
		inclusionFilter = filters.get(0);
		filterElement.setFilterName(inclusionFilter.getFilterName());
		filterElement.setFilterType(filterType);
		for (InclusionFilter filter : filters) {
			fileExtensions.append(filter.getExtensionName());
			fileExtensions.append(",");
		}
		filterElement.setFilters(fileExtensions.toString().replaceAll(",$", ""));
		return filterElement;
	}
	
	/**
	 * Keeps request order and silently drops names with no stored filter, so the result can be
	 * shorter than the input.
	 */
	private ArrayList<InclusionFilter> getFiltersbyName(int cloudId, String cloudName, List<String> filterNames) {
		ArrayList<InclusionFilter> inclusionFilters= new ArrayList<>();
		for (String filterName : filterNames) {
			InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
			if (inclusionFilter != null)
				inclusionFilters.add(inclusionFilter);
		}
		return inclusionFilters;

	}

	/**
	 * Returns a new mutable list so callers can append user-defined folders to it; the policy's
	 * folder list must be non-null.
	 */
	private List<BackupFolderElement> getBackupFolderElements(BackupPolicy backupPolicy) {
		List<BackupFolders>   backupFolders  = backupPolicy.getBackupFolders();
		List<BackupFolderElement> backupFolderElements = new ArrayList<>();

		for(BackupFolders folders : backupFolders){
			BackupFolderElement backupFolderElement = new BackupFolderElement();
			backupFolderElement.setFolderPath(folders.getFolderPath());
			backupFolderElement.setOsType(folders.getOs());
			backupFolderElements.add(backupFolderElement);
		}

		return backupFolderElements;

	}

	/**
	 * The argument list is shared with the stored callout rather than copied.
	 */
	private List<CalloutScriptElement> getCalloutScriptElements(BackupPolicy backupPolicy) {
		List<CalloutScript> calloutScript = backupPolicy.getCalloutScripts();
		List<CalloutScriptElement> calloutScriptElements = new ArrayList<>();
		for(CalloutScript script : calloutScript){
			CalloutScriptElement calloutScriptElement = new CalloutScriptElement();
			calloutScriptElement.setScriptName(script.getScriptName());
			calloutScriptElement.setScriptArgs(script.getScriptArgs());
			calloutScriptElement.setScriptType(script.getScriptType());
			calloutScriptElements.add(calloutScriptElement);
		}
		return calloutScriptElements;

	}

	/**
	 * dayArray and backupType are set after the property copy, so these are the values the
	 * endpoint gets whatever the copy did.
	 */
	private List<BluSyncScheduleElement> getScheduleElements(BackupPolicy backupPolicy) {
		List<Schedule> schedules = backupPolicy.getSchedules();
		List<BluSyncScheduleElement> scheduleElements = new ArrayList<>();
		for (Schedule schedule : schedules) {
			BluSyncScheduleElement scheduleElement = new BluSyncScheduleElement();
			BeanUtils.copyProperties(schedule, scheduleElement);
			List<ScheduleDaysArrayElement> arrayElements = getScheduleDays(schedule, scheduleElement);
			scheduleElement.setDayArray(arrayElements);
			scheduleElement.setBackupType(schedule.getBackupType());
			scheduleElements.add(scheduleElement);
		}
		return scheduleElements;
	}

	/**
	 * One element per stored day, in stored order; the schedule's day array must be non-null.
	 */
	private List<ScheduleDaysArrayElement> getScheduleDays(Schedule schedule, BluSyncScheduleElement scheduleElement) {
		List<ScheduleDaysArrayElement> scheduleDaysArrayElements = new ArrayList<>();
		for (Integer day : schedule.getDayArray()) {
			ScheduleDaysArrayElement daysArrayElement = new ScheduleDaysArrayElement();
			daysArrayElement.setDay(day);
			scheduleDaysArrayElements.add(daysArrayElement);
		}
		return scheduleDaysArrayElements;
	}

	/**
	 * The end time is set explicitly after the property copy, so the endpoint gets the stored end
	 * time.
	 */
	private List<NetworkThrottlingElement> getNetworkThrottlingElements(BackupPolicy backupPolicy) {
		List<NetworkThrottlingElement> networkThrottlingElements = new ArrayList<>();
		List<NetworkThrottling> networkThrottlings = backupPolicy.getNetworkThrottlings();
		for (NetworkThrottling networkThrottling : networkThrottlings) {
			NetworkThrottlingElement networkThrottlingElement = new NetworkThrottlingElement();
			BeanUtils.copyProperties(networkThrottling, networkThrottlingElement);
			networkThrottlingElement.setEndTime(networkThrottling.getEndTime());
			networkThrottlingElements.add(networkThrottlingElement);
		}
		return networkThrottlingElements;
	}

	@Override
	public void saveOPWS(int cloudId, String cloudName, OPWS opws) {
		this.backupPolicyDao.saveOPWS(cloudId, cloudName, opws);
	}

	@Override
	public long getThreadSize(int cloudId, String cloudName) {
		return backupPolicyDao.getThreadSize(cloudId, cloudName);
	}
	
	/**
	 * Used for create and update audits; it saves through saveAudit with the cloud name and
	 * records the given target object.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action,String actionByUser, String actionOnUser,int actionType)
	{
		AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
		audit.setActionOnObject(actionOnUser);
		this.auditHistoryDao.saveAudit(cloudId,cloudName, audit);
	}

	/**
	 * Builds the endpoint view from a policy the caller supplies. It differs from the other
	 * overload: every cloud gateway is listed, with no product-type filter, and the policy's
	 * gateways are ignored. Only policy exclusions are sent, left unset when there are none and
	 * without skipping null entries. There are no exceptions, device exclusions or UI preferences,
	 * the UI version is always 1, and the last-modified value is the policy's own timestamp.
	 */
	@Override
	public BluSyncGroupBackupPolicyElement getBluSyncGroupPolicyElement(BackupPolicy backupPolicy, int cloudId,
			String cloudName, String deviceUUID, String userName) {
		BluSyncGroupBackupPolicyElement element = new BluSyncGroupBackupPolicyElement();

		BeanUtils.copyProperties(backupPolicy, element);
		element.setPolicygroupName(backupPolicy.getPolicyName());
		if (backupPolicy.getCrawlLimit() != 0) {
			element.setCrawlLimit(String.valueOf(backupPolicy.getCrawlLimit()));
		}
		if (backupPolicy.getFileChunkableSize() != 0) {
			element.setFileChunkableSize(String.valueOf(backupPolicy.getFileChunkableSize()));
		}
		List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
		if (!CollectionUtils.isEmpty(filters)) {
			element.setInclusionFilterElement(getFilter(filters, backupPolicy.getFilterType()));
		}
		List<InclusionFilter> searcFilters = backupPolicy.getSearchInclusionFilter();
		if(!CollectionUtils.isEmpty(searcFilters)){
			element.setSearchInclusionFilterElement(getFilter(searcFilters, backupPolicy.getFilterType()));
		}
		List<BluSyncScheduleElement> scheduleElements = getScheduleElements(backupPolicy);

		BSPrivacyGatewayMappingElement mappingElement = new BSPrivacyGatewayMappingElement();

		mappingElement.setBsPrivacyGatewayElementsList(new ArrayList<BSPrivacyGatewayElement>());

		List<PrivacyGateway> defaultPGList = this.privacyGateWayDao.getAllGateways(cloudId);
		for (PrivacyGateway gateway : defaultPGList) {
			mappingElement.setGatewayNwThrottlingName(GATEWAY);
			if (gateway == null)
				continue;
			BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
			pgelement.setName(gateway.getGatewayName());
			pgelement.setType(gateway.getType());
			mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
		}

		element.setBSPrivacyGatewayMappingElement(mappingElement);
		List<BackupFolderElement> backupFolderElements = getBackupFolderElements(backupPolicy);

		List<UserDefinedFolders> userDefinedFoldersList = userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
		List<ExcludedFolders> userExcludedFoldersList = backupPolicy.getExcludedFolders();
		List<CalloutScriptElement> calloutScriptElements = getCalloutScriptElements(backupPolicy);

		if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
			for (UserDefinedFolders userDefinedFolders : userDefinedFoldersList) {
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(userDefinedFolders.getFolderPath());
				backupFolderElements.add(backupFolderElement);
			}
		}
		
		if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
			element.setExcludedFolderPaths(new ArrayList<>());
			for (ExcludedFolders userExcludedFolders : userExcludedFoldersList) {
				BackupFolderElement backupFolderElement = new BackupFolderElement();
				backupFolderElement.setFolderPath(userExcludedFolders.getFolderPath());
				element.getExcludedFolderPaths().add(backupFolderElement);
			}
		}
		
		List<NetworkThrottlingElement> networkThrottlingElements = getNetworkThrottlingElements(backupPolicy);

		element.setScheduleElements(scheduleElements);
		element.setUiVersion(1);
		element.setStatisticsCollectorEnabled(backupPolicy.isStatisticsCollectorEnabled());
		element.setBackupFolderPaths(backupFolderElements);
		element.setCalloutScriptElements(calloutScriptElements);
		element.setNetworkThrottlingElements(networkThrottlingElements);
		if (backupPolicy.getLastModifiedTimestamp() == 0) {
			element.setLastModifiedTimestamp(0);
		} else {
			element.setLastModifiedTimestamp(backupPolicy.getLastModifiedTimestamp());
		}
		element.setPolicyRefresh(backupPolicy.getPolicyRefresh());
		if (!StringUtils.isEmpty(backupPolicy.getStatisticsRefresh())) {
			element.setStatisticsRefresh(backupPolicy.getStatisticsRefresh());
		} else {
			element.setStatisticsRefresh(backupPolicy.getPolicyRefresh());
		}

		List<BluVault> ebmsMappingsList = bluVaultDao.getAllBluVaults(cloudId, cloudName);
		List<BluVaultMappingElement> ebmsMappingElements = new ArrayList<>();
		if (!CollectionUtils.isEmpty(ebmsMappingsList)) {
			for (BluVault ebmsMapping : ebmsMappingsList) {
				BluVaultMappingElement ebmsMappingElement = new BluVaultMappingElement();
				BeanUtils.copyProperties(ebmsMapping, ebmsMappingElement);
				ebmsMappingElements.add(ebmsMappingElement);
			}
			element.setBluVaultMappingElements(ebmsMappingElements);
		}
		return element;
	}

	@Override
	public List<String> getAllBackupPolicyNames(int cloudId, String cloudName) {
		// Drops null or empty names and sorts the rest in String order, so upper case sorts first.
		// Example: beta, Alpha and null give Alpha, beta.
		List<BackupPolicy> backupPolicyList = backupPolicyDao.getAllBackupPolicies(cloudId);
		return backupPolicyList.stream().filter(policy -> !StringUtils.isEmpty(policy.getPolicyName()))
				.sorted(Comparator.comparing(Policy::getPolicyName)).map(policy -> policy.getPolicyName())
				.collect(Collectors.toList());
	}
	
	/**
	 * When the DAO reports users on this policy, the response status is set to 333 and true is
	 * returned. Otherwise the read-only admins are checked, and the first match sets status 444
	 * and returns true. With no match the status is not touched and false is returned.
	 */
	@Override
	public boolean checkPolicyMappedToUsers(int cloudId, String policyName,String policyType,HttpServletResponse response) {
		boolean isPolicyMapped = this.userDao.checkPolicyMappedToUsers(cloudId, policyName, policyType);
		
		if(!isPolicyMapped){
			List<User> allReadOnlyAdmins = this.userDao.getAllReadOnlyAdmins(cloudId);
			if(!CollectionUtils.isEmpty(allReadOnlyAdmins)){
				// Each admin's own names: the policy counts as held when it is that admin's only
				// policy.
				for(User user : allReadOnlyAdmins){
					// Backup and sync names are pooled, so an admin with P1 in both lists has two
					// entries and does not count for P1.
					List<String> policyNames = new ArrayList<>();
					if(!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())){
						policyNames.addAll(user.getBackupPoliciesAdmin());
					}
					if(!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())){
						policyNames.addAll(user.getSyncPoliciesAdmin());
					}
					if(!CollectionUtils.isEmpty(policyNames)){
						if(policyNames.size()==1 && policyNames.contains(policyName)){
							isPolicyMapped = true;
							response.setStatus(444);
							break;
						}
					}
				}
			}
		}else{
			response.setStatus(333);
		}
		return isPolicyMapped;
	}
	
	/**
	 * Blocks through the DAO first, then audits; a type equal to backupPolicy, ignoring case, is
	 * logged as a backup policy block and any other type as a sync policy block.
	 */
	@Override
	public void blockPolicy(int cloudId, String policyName, String userName ,String policyType) {
		this.backupPolicyDao.blockPolicy(cloudId ,policyName, policyType);

		if("backupPolicy".equalsIgnoreCase(policyType)){
			this.saveStatisticToDatabase(cloudId, " Blocked backup policy "+policyName, userName, PCActionTypes.BACKUP_POLICY_BLOCK.getActionTypeValue());
		}else{
			this.saveStatisticToDatabase(cloudId, " Blocked sync policy "+policyName, userName, PCActionTypes.SYNC_POLICY_BLOCK.getActionTypeValue());
		}
	}
	
	/**
	 * This overload saves through saveAuditHistory with an empty target object. The six-argument
	 * form uses saveAudit together with the cloud name.
	 */
	private void saveStatisticToDatabase(int cloudId, String action,String actionByUser, int actionType)
	{
		// Shares the defaults with the other overload but stores an empty target object and no
		// cloud name.
		AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
		audit.setActionOnObject("");
		this.auditHistoryDao.saveAuditHistory(cloudId, audit);
	}

	/**
	 * Sets only the fields common to every audit here: the action text, the acting user, the
	 * current time, the action type and the fixed using-object Portal.
	 */
	private AuditHistory auditHistoryDefaultValue(String action, String actionByUser, int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);
		return audit;
	}
	
	@Override
	public BackupPolicy getBackupPolicy(int cloudId, String policyName) {
		
		// Looks the policy up through the user DAO by cloud id and name and returns the stored
		// object as is.
		return userDao.getBackupPolicyByPolicyName(cloudId, policyName);
	}

	@Override
	public List<BackupPolicyElement> loadAllBackupPolicies(int cloudId) {
		// Each policy gets the light conversion, not the full admin one.
		List<BackupPolicy> backupPolicyList = backupPolicyDao.loadAllBackupPolicies(cloudId);
		List<BackupPolicyElement> elements = new ArrayList<>();
		for(BackupPolicy backupPolicy: backupPolicyList) {
			BackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}
	
	@Override
	public List<BackupPolicyElement> getAllBackupPoliciesByPagination(int cloudId,int pageNo) {
		// The page number goes to the DAO unchanged; each policy name is logged at debug level
		// before the light conversion.
		List<BackupPolicy> backupPolicyList = backupPolicyDao.getAllBackupPoliciesByPagination(cloudId, pageNo);
		List<BackupPolicyElement> elements = new ArrayList<>();
		for(BackupPolicy backupPolicy: backupPolicyList) {
			logger.debug("....policy names ..."+backupPolicy.getPolicyName());
			BackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}

	@Override
	public long loadAllBackupPoliciesCount(int cloudId) {
		// Count straight from the DAO.
		return backupPolicyDao.loadAllBackupPoliciesCount(cloudId);
	}

	@Override
	public List<BackupPolicyElement> loadLiteBackupPolicies(int cloudId) {
		// Same light conversion applied to the DAO's lite policy list.
		List<BackupPolicy> backupPolicyList = backupPolicyDao.loadLiteBackupPolicies(cloudId);
		List<BackupPolicyElement> elements = new ArrayList<>();
		for(BackupPolicy backupPolicy: backupPolicyList) {
			BackupPolicyElement element = loadAllBackupPolicyElements(cloudId, backupPolicy);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Same rules and status values as checkPolicyMappedToUsers, but the first check is the ODB
	 * user mapping and no policy type is passed.
	 */
	@Override
	public boolean checkODBPolicyMappedToUsers(int cloudId, String policyName, HttpServletResponse response) {
		boolean isPolicyMapped = userDao.checkODBPolicyMappedToUsers(cloudId, policyName);
		
		if (!isPolicyMapped) {
			List<User> allReadOnlyAdmins = this.userDao.getAllReadOnlyAdmins(cloudId);
			if (!CollectionUtils.isEmpty(allReadOnlyAdmins)) {
				// Each admin's own names, the same way as in checkPolicyMappedToUsers.
				for (User user : allReadOnlyAdmins) {
					List<String> policyNames = new ArrayList<>();
					if (!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())) {
						policyNames.addAll(user.getBackupPoliciesAdmin());
					}
					if (!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())) {
						policyNames.addAll(user.getSyncPoliciesAdmin());
					}
					if (!CollectionUtils.isEmpty(policyNames)) {
						if (policyNames.size() == 1 && policyNames.contains(policyName)) {
							isPolicyMapped = true;
							response.setStatus(444);
							break;
						}
					}
				}
			}
		} else {
			response.setStatus(333);
		}
		return isPolicyMapped;
	}

	@Override
	public void blockODBPolicy(int cloudId, String policyName, String userName) {
		// Blocks through the DAO, then always logs an ODB block audit through the four-argument
		// overload.
		backupPolicyDao.blockODBPolicy(cloudId, policyName);
		this.saveStatisticToDatabase(cloudId, " Blocked ODB backup policy "+policyName, userName, PCActionTypes.O365_BACKUP_POLICY_BLOCK.getActionTypeValue());
	}

}
