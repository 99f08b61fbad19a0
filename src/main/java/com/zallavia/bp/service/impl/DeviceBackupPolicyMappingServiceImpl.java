/*
 * Assigns backup policies to devices and reads those assignments back for display. Writes go
 * device by device through saveDevicePolicy, which finds the device and the policy, updates the
 * existing mapping or creates one, stamps it with the current time and then writes an audit entry.
 * Reads build one element per device by querying the mapping DAO for each device, and attach the
 * names of all policies in the cloud. A separate path collects the policies held by a device's
 * containers through BackupPolicyService.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.DeviceBackupPolicyMappingService;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupPolicyElementList;
import com.zallavia.paracloud.element.bp.DeviceBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.EditDeviceBackupPolicyMappingElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.DeviceBackupPolicyMappingDao;
import com.zallavia.pcbd.dao.DeviceContainerDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupPolicyMapping;
import com.zallavia.pcbd.domain.DeviceContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class DeviceBackupPolicyMappingServiceImpl implements DeviceBackupPolicyMappingService {
	private static Logger logger = Logger.getLogger(DeviceBackupPolicyMappingServiceImpl.class);

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;

	@Resource
	private DeviceBackupPolicyMappingDao deviceBackupPolicyMappingDao;

	/**
	 * Written once for each successful assignment, through saveStatisticToDatabase.
	 */
	@Resource
	private AuditHistoryDao auditHistoryDao;
	
	/**
	 * Used only by getDeviceContainerGroupPolicyElement to turn a container's policy into an
	 * element.
	 */
	@Resource 
	private BackupPolicyService backupPolicyService;
	
	@Resource 
	private DeviceContainerDao deviceContainerDao;

	/**
	 * Processes the UUIDs in list order, and an empty list does nothing. Each device's status
	 * string is dropped, so unknown devices or policies pass silently, and the method returns null
	 * whatever happened.
	 */
	@Override
	public String saveDevicePolicies(int cloudId, String cloudName,List<String> devices, String policyName,
			String loggedinUserName) {
		logger.debug("updateDevicePolicies > BEGIN");
		for (String deviceUUID : devices) {
			saveDevicePolicy(deviceUUID, policyName, cloudId, cloudName,loggedinUserName);
		}
		logger.debug("updateDevicePolicies > END");
		return null;
	}

	/**
	 * Returns "success" only when both lookups find something; otherwise it saves nothing, writes
	 * no audit entry and returns "Device/Policy Invalid".
	 */
	private String saveDevicePolicy(String deviceUUID, String policyName, int cloudId, String cloudName,String userName) {
		logger.debug("saveDevicePolicy > BEGIN");
		String status = "Device/Policy Invalid";
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, cloudName, deviceUUID);
		BackupPolicy backupPolicy = backupPolicyDao.getBackupPolicy(cloudId, cloudName, policyName);
		if (device != null && backupPolicy != null) {
			DeviceBackupPolicyMapping devicePolicyMap = deviceBackupPolicyMappingDao.getDevicePolicyMap(cloudId, device);

			// Reusing the loaded mapping updates an existing assignment in place; a new object is
			// made only when the device has none.
			if (devicePolicyMap == null) {
				devicePolicyMap = new DeviceBackupPolicyMapping();
			}
			devicePolicyMap.setBackupPolicy(backupPolicy);
			devicePolicyMap.setDevice(device);
			// The timestamp is epoch milliseconds taken at save time.
			devicePolicyMap.setLastUpdatedTimeStamp(System.currentTimeMillis());
			deviceBackupPolicyMappingDao.saveDeviceBackupPolicyMapping(cloudId, devicePolicyMap);
			// The audit entry is written after the save, so it is skipped if the save throws. For
			// example, policy "Gold" gives the action "policy Gold assigned to " with the device
			// name as its object.
			saveStatisticToDatabase(cloudId, cloudName,"policy " + policyName + " assigned to ",userName, device.getDeviceName());
			status = "success";
		}
		logger.debug("saveDevicePolicy > Status : " + status);
		return status;
	}

	/**
	 * A null deviceNames selects one page starting at skipValue; any list, even an empty one,
	 * looks devices up by name, and skipValue is then ignored.
	 */
	@Override
	public EditDeviceBackupPolicyMappingElement getAllDeviceBackupPolicyMapings(int cloudId, String cloudName,
			int skipValue, List<String> deviceNames) {
		logger.debug("getAllDeviceBackupPolicyMapings > BEGIN > cloudId : " + cloudId);
		EditDeviceBackupPolicyMappingElement edp = new EditDeviceBackupPolicyMappingElement();
		List<Device> devices = null;
		if (deviceNames == null) {
			devices = deviceDao.getAllWithPagination(cloudId, skipValue);
		} else {
			devices = deviceDao.findDeviceByNames(cloudId, deviceNames);
		}
		edp.setDeviceBackupPolicyMappingElements(createDevicePolicyElementsFromDevices(devices, cloudId));
		// The policy names come from the whole cloud and do not depend on which devices were
		// selected.
		edp.setExistingPolicies(getExistingPolicies(cloudId));
		logger.debug("getAllDeviceBackupPolicyMapings > BEFORE RETURN > cloudId : " + cloudId);
		return edp;
	}

	/**
	 * Makes one mapping query for each device. An unmapped device gets an empty policy name rather
	 * than null.
	 */
	private List<DeviceBackupPolicyMappingElement> createDevicePolicyElementsFromDevices(List<Device> devices,
			int cloudId) {
		logger.debug("createDevicePolicyElements > BEGIN > ");
		List<DeviceBackupPolicyMappingElement> devicePolicyElements = new ArrayList<DeviceBackupPolicyMappingElement>();
		for (Device device : devices) {
			DeviceBackupPolicyMappingElement mapEle = new DeviceBackupPolicyMappingElement();
			mapEle.setDeviceName(device.getDeviceName());
			mapEle.setDeviceUUID(device.getDeviceUUID());
			DeviceBackupPolicyMapping devicePolicyMap = deviceBackupPolicyMappingDao.getDevicePolicyMap(cloudId, device);
			// A mapping found here must carry a policy, because getPolicyName is called on it
			// directly.
			mapEle.setPolicyName(devicePolicyMap == null ? "" : devicePolicyMap.getBackupPolicy().getPolicyName());
			devicePolicyElements.add(mapEle);
		}
		logger.debug("createDevicePolicyElements > BEFORE RETURN > ");
		return devicePolicyElements;
	}

	/**
	 * Keeps the DAO's order and includes every policy in the cloud.
	 */
	private List<String> getExistingPolicies(int cloudId) {
		logger.debug("getExistingPolicies > BEGIN > CLOUDID : " + cloudId);
		List<BackupPolicy> backupPolicies = backupPolicyDao.getAllBackupPolicies(cloudId);
		List<String> policies = new ArrayList<String>();
		for (BackupPolicy backupPolicy : backupPolicies) {
			policies.add(backupPolicy.getPolicyName());
		}
		logger.debug("getExistingPolicies > BEFORE RETURN > CLOUDID : " + cloudId);
		return policies;
	}

	/**
	 * Builds an audit record stamped with the current time, always using "Portal" as the object
	 * the action came through.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,String actionOnObject) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnObject);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	@Override
	public BackupPolicy getDeviceBackupPolicy(int cloudId, String cloudName, String deviceUUID, String userName) {
		logger.debug("getDeviceBackupPolicy > BEGIN > CLOUDID : " + cloudId + " DEVICEUUID : " + deviceUUID);
		// The device is found by cloud id and UUID only: null is passed for the name, and userName
		// is never used.
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, deviceUUID);
		DeviceBackupPolicyMapping policyMap = deviceBackupPolicyMappingDao.getDevicePolicyMap(cloudId, device);
		logger.debug("getDeviceBackupPolicy > BEFOR RETURN");
		// Returns null when the device has no mapping.
		return policyMap == null ? null : policyMap.getBackupPolicy();
	}

	@Override
	public BluSyncGroupPolicyElementList getDeviceContainerGroupPolicyElement(int cloudId, String cloudName,
			String deviceUUID, String userName) {
		 logger.debug("getDeviceBackupGroupPolicyElement > BEGIN > CLOUDID : "+ cloudId + " DEVICEUUID : " + deviceUUID);
		 BluSyncGroupPolicyElementList groupPolicyElementList = new BluSyncGroupPolicyElementList();
		 // Container order from the DAO sets the order of the result; a device with no containers
		 // gives an empty list.
		 List<DeviceContainer> deviceContainers = deviceContainerDao.getAllDeviceContainers(deviceUUID, cloudId);
		 Iterator<DeviceContainer> containerIterator = deviceContainers.iterator();
		 while(containerIterator.hasNext()) {
	     BackupPolicy backupPolicy = containerIterator.next().getBackupPolicy();
	     // Containers without a policy are skipped, so the list can be shorter than the number of
	     // containers.
	     if(backupPolicy != null) {
	    	 // Passes the cloud name, device UUID and user name through unchanged for each
	    	 // container's policy.
	    	 BluSyncGroupBackupPolicyElement groupPolicyElement = backupPolicyService.getBluSyncGroupPolicyElement(backupPolicy, cloudId, cloudName, deviceUUID, userName);
	    	 groupPolicyElementList.getBluSyncGroupPolicyElement().add(groupPolicyElement);
	     }
	    }
	 logger.debug("getDeviceBackupGroupPolicyElement > BEFOR RETURN");
	 return groupPolicyElementList;
	}

}
