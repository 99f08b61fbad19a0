/*
 * Declares operations for saving and reading office backup policies, either by name, by device
 * UUID, as names only or as one page, plus a total count and an edit view for a list of users.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.User;

import java.util.List;

public interface OfficeBackupPolicyService {

	void saveBackupPolicy(int cloudId, String cloudName, OfficeBackupPolicyElement policy,
			String loggedInUser);

	OfficeBackupPolicyElement getBackupPolicy(int cloudId, String cloudName, String policyName);

	List<OfficeBackupPolicyElement> getAllBackupPolicies(int cloudId, String cloudName);

	OfficeBackupPolicyElement getBackupPolicyForDevice(int cloudId, String cloudName, String deviceUUID);

	List<String> getAllBackupPolicyNames(int cloudId, String cloudName);

	/**
	 * Takes only the cloud id, while getAllBackupPolicies also takes a cloud name.
	 */
	List<OfficeBackupPolicyElement> loadAllBackupPolicies(int cloudId);

	/**
	 * skipValue gives how many policies to skip before the page starts; getOfficeBkpPoliciesCount
	 * gives the total to page over.
	 */
	List<OfficeBackupPolicyElement> getAllOfficePoliciesWithPagination(int cloudId, int skipValue);

	long getOfficeBkpPoliciesCount(int cloudId);

	EditUserBackupPolicyMappingElement getBackupPolicyElements(int cloudId, List<String> userNames, User user);

}
