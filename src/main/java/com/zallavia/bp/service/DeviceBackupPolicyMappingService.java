/*
 * Declares device-level policy mapping: writing one policy onto a list of devices and reading the
 * mappings back for editing. It also resolves one device's policy, either as a stored BackupPolicy
 * or as a list of BluSync group elements.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BluSyncGroupPolicyElementList;
import com.zallavia.paracloud.element.bp.EditDeviceBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.BackupPolicy;

import java.util.List;

/**
 * Backup policies mapped to single devices rather than to their users.
 */
public interface DeviceBackupPolicyMappingService {

	/**
	 * Maps each known device to the policy; unknown devices are skipped. Returns null.
	 */
	String saveDevicePolicies(int cloudId, String cloudName, List<String> devices, String policyName,
			String loggedinUserName);

	/**
	 * The named devices, or with null names one page of all devices, with their policies.
	 */
	EditDeviceBackupPolicyMappingElement getAllDeviceBackupPolicyMapings(int cloudId, String cloudName, int skipValue,
			List<String> deviceNames);

	/**
	 * The lookup takes the user as well as the device UUID.
	 */
	BackupPolicy getDeviceBackupPolicy(int cloudId, String cloudName, String deviceUUID, String userName);

	/**
	 * The same device and user keys give the policy as a list of group elements rather than the
	 * stored document.
	 */
	BluSyncGroupPolicyElementList getDeviceContainerGroupPolicyElement(int cloudId, String cloudName,
			String deviceUUID, String userName);
}
