package com.zallavia.sp.service;

import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.SyncPolicyElement;

import java.util.List;

public interface SyncPolicyService {

	void saveSyncPolicy(int orgId, String groupId, SyncPolicyElement policy, String oldPolicyName);

	List<SyncPolicyElement> getAllSyncPolicies(int orgId, String groupId);

	SyncPolicyElement getSyncPolicy(int orgId, String groupId, String policyName);

	/**
	 * Returns a Boolean object rather than a primitive, so callers must handle null before
	 * unboxing.
	 */
	Boolean isPolicyModified(int orgId, String policyName, String departmentId, long lastUpdatedts);

	List<String> getAllSyncPoliciyNames(int orgId, String groupId);

	BluSyncGroupSyncPolicyElement getBluSyncGroupSyncPolicyElement(int orgId, String policyName, String departmentId,
			String tenantId);

	/**
	 * Only orgId scopes this paged listing. Unlike getAllSyncPolicies, it takes no groupId.
	 */
	List<SyncPolicyElement> getAllSyncPoliciesWithPagination(int orgId, int page);

	long getSyncPoliciesCount(int orgId);
}
