/*
 * Keeps network throttling rules for a cloud and returns them as elements. Named rules are
 * upserted by name; on update, each backup policy whose embedded throttling list holds the rule's
 * id has its modified time refreshed on the user side. Privacy-gateway rules are saved and deleted
 * directly, and their audit entries are labelled "start - end" from the rule's times. Audit
 * entries written here carry no action type.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.NetworkThrottlingService;
import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.NetworkThrottling;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class NetworkThrottlingServiceImpl implements NetworkThrottlingService {

	@Resource
	private NetworkThrottlingDao networkThrottlingDao;

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;
	
	@Resource
	private UserDao userDao;

	/**
	 * Upserts by throttling name. Only the update branch touches dependent backup policies, and
	 * each branch writes one audit entry.
	 */
	@Override
	public void saveNetworkThrottling(int cloudId, String cloudName, NetworkThrottling networkThrottling, String userName) {
		NetworkThrottling existingNetworkThrottling = networkThrottlingDao.getNetworkThrottling(cloudId, cloudName,
				networkThrottling.getNetworkThrottlingName());
		if (existingNetworkThrottling != null) {
			// The id is captured before the bulk copy overwrites it and is restored afterwards, so
			// the save targets the stored record.
			ObjectId id = existingNetworkThrottling.getId();
			BeanUtils.copyProperties(networkThrottling, existingNetworkThrottling);
			// Upload and download speeds are assigned again after the bulk copy, so the stored
			// record ends up holding the incoming speeds.
			existingNetworkThrottling.setUploadSpeed(networkThrottling.getUploadSpeed());
			existingNetworkThrottling.setDownloadSpeed(networkThrottling.getDownloadSpeed());
			existingNetworkThrottling.setId(id);
			networkThrottlingDao.saveNetworkThrottling(cloudId, cloudName, existingNetworkThrottling);
			// All backup policies for the cloud are loaded and then matched in memory by
			// throttling id.
			List<BackupPolicy> backupPolicyList = backupPolicyDao.getAllBackupPolicies(cloudId);
			List<BackupPolicy> policiesAfterFilter = filterWithBackupPolicy(backupPolicyList, existingNetworkThrottling.getId());
			// Unlike filter updates, the policies are not re-saved here; only the per-user
			// modified time is updated, by policy name.
			for(BackupPolicy backupPolicy : policiesAfterFilter) {
				userDao.updateBackupPolicyModifiedTime(cloudId, backupPolicy.getPolicyName());
			}
			saveStatisticToDatabase(cloudId, cloudName, "modifed network throttling", userName, existingNetworkThrottling.getNetworkThrottlingName());
		} else {
			networkThrottlingDao.saveNetworkThrottling(cloudId, cloudName, networkThrottling);
			saveStatisticToDatabase(cloudId, cloudName, "created network throttling", userName, networkThrottling.getNetworkThrottlingName());
		}
	}

	/**
	 * Same audit shape as elsewhere, with "Portal" as the channel, but no action type is set.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action,String actionByUser,String actionOnObject) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnObject);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	
	@Override
	public NetworkThrottlingElement getNetworkThrottling(int cloudId, String cloudName,
			String networkThrottlingName) {
		NetworkThrottling networkThrottling = networkThrottlingDao.getNetworkThrottling(cloudId, cloudName,
				networkThrottlingName);
		return getNetworkThrottlingElement(networkThrottling);
	}
	
	/**
	 * Start and end times go through String.valueOf, and the id is turned into its string form;
	 * the id must be present for that call. A null input gives a null element.
	 */
	private NetworkThrottlingElement getNetworkThrottlingElement(NetworkThrottling networkThrottling) {
		NetworkThrottlingElement element = null;
		
		if(networkThrottling!=null){
			element = new NetworkThrottlingElement();
			element.setNetworkThrottlingName(networkThrottling.getNetworkThrottlingName());
			element.setEndTime(String.valueOf(networkThrottling.getEndTime()));
			element.setUploadSpeed(networkThrottling.getUploadSpeed());
			element.setDownloadSpeed(networkThrottling.getDownloadSpeed());
			element.setStartTime(String.valueOf(networkThrottling.getStartTime()));
			element.setPrivacyGatewayName(networkThrottling.getPrivacyGatewayName());
			element.setId(networkThrottling.getId().toString());
			element.setThrottleType(networkThrottling.getThrottleType());
		}
		return element;
	}

	
	@Override
	public List<NetworkThrottlingElement> getAllNetworkThrottling(int cloudId, String cloudName) {
		List<NetworkThrottling> networkThrottlingList = networkThrottlingDao.getAllNetworkThrottling(cloudId,
				cloudName);
		List<NetworkThrottlingElement> elements = new ArrayList<NetworkThrottlingElement>();
		for (NetworkThrottling networkThrottling : networkThrottlingList) {
			NetworkThrottlingElement element = getNetworkThrottlingElement(networkThrottling);
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Narrows the result to the given names inside the DAO query, unlike the overload above, which
	 * returns every rule.
	 */
	@Override
	public List<NetworkThrottlingElement> getAllNetworkThrottling(int cloudId, String cloudName, List<String> names) {
		List<NetworkThrottling> networkThrottlingList = networkThrottlingDao.getNetworkThrottlings(cloudId, cloudName, names);
		List<NetworkThrottlingElement> elements = new ArrayList<NetworkThrottlingElement>();
		for (NetworkThrottling networkThrottling : networkThrottlingList) {
			NetworkThrottlingElement element = getNetworkThrottlingElement(networkThrottling);
			elements.add(element);
		}
		return elements;
	}

	//privacy gateway
	@Override
	public void savePGNetworkThrottling(int cloudId, String cloudName,
			NetworkThrottling networkThrottling, String userName) {
		// No lookup by name happens here, so each call stores the given object as it is. The audit
		// label is built from the times, e.g. start 8 and end 17 give "8 - 17".
		networkThrottlingDao.saveNetworkThrottling(cloudId, cloudName, networkThrottling);
		saveStatisticToDatabase(cloudId, cloudName, "created network throttling", userName, networkThrottling.getStartTime()+" - "+networkThrottling.getEndTime());
	}

	@Override
	public List<NetworkThrottlingElement> getAllNetworkThrottlingForPG(int cloudId, String cloudName, String pgName) {
		List<NetworkThrottling> networkThrottlingList = networkThrottlingDao.getNetworkThrottlingsForPG(cloudId,
				cloudName,pgName);
		List<NetworkThrottlingElement> elements = new ArrayList<NetworkThrottlingElement>();
		for (NetworkThrottling networkThrottling : networkThrottlingList) {
			NetworkThrottlingElement element = getNetworkThrottlingElement(networkThrottling);
			elements.add(element);
		}
		return elements;
	}
	
	@Override
	public void deletePGNetworkThrottling(int cloudId, String cloudName, String throttleId,String userName) {
		// The rule is read before it is deleted because the audit label needs its start and end
		// times, which are gone once deleteThrottle runs.
		NetworkThrottling networkThrottling = networkThrottlingDao.getNetworkThrottle(cloudId, cloudName, throttleId);
		String throttleName = networkThrottling.getStartTime()+" - "+networkThrottling.getEndTime();
		networkThrottlingDao.deleteThrottle(cloudId, cloudName, throttleId);
		saveStatisticToDatabase(cloudId, cloudName, "deleted network throttling", userName,throttleName);
		
	}
	
	@Override
	public List<NetworkThrottlingElement> getAllNetworkThrottlingForPGByType(int cloudId, String cloudName, String pgName,
			String type) {
		// Filtering by privacy gateway name and type happens in the DAO; the results are mapped
		// like every other read.
		List<NetworkThrottling> networkThrottlingList = networkThrottlingDao.getNetworkThrottlingsByType(cloudId,
				cloudName,pgName,type);
		List<NetworkThrottlingElement> elements = new ArrayList<NetworkThrottlingElement>();
		for (NetworkThrottling networkThrottling : networkThrottlingList) {
			NetworkThrottlingElement element = getNetworkThrottlingElement(networkThrottling);
			elements.add(element);
		}
		return elements;
	}
	
	// backup policies that use the throttling with the given id
	private List<BackupPolicy> filterWithBackupPolicy(List<BackupPolicy> backupPolicyList,ObjectId nwId) {
		// A policy is added once for every matching entry, so a policy that lists the same
		// throttling id twice appears twice, and its modified time is updated twice by the caller.
		List<BackupPolicy> backupPolicies = new ArrayList<BackupPolicy>();
		for(BackupPolicy backupPolicy : backupPolicyList) {
			for(NetworkThrottling networkThrottling : backupPolicy.getNetworkThrottlings()) {
				if(networkThrottling.getId().equals(nwId)) {
					backupPolicies.add(backupPolicy);
				}
			}
		}
		return backupPolicies;
	}
}
