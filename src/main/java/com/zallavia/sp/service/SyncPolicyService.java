/*
 * Declares sync-policy operations keyed by cloud id and name: saving, listing, paging, counting
 * and fetching policies, checking whether a user's policy changed since a timestamp, and finding a
 * group policy for a user's device.
 */
package com.zallavia.sp.service;

import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.SyncPolicyElement;

import java.util.List;

public interface SyncPolicyService {

	void saveSyncPolicy(int cloudId, String cloudName, SyncPolicyElement policy, String userName);

	List<SyncPolicyElement> getAllSyncPolicies(int cloudId, String cloudName);

	SyncPolicyElement getSyncPolicy(int cloudId, String cloudName, String policyName);

	/**
	 * The return type is a boxed Boolean, so it may be null and callers should allow for that.
	 */
	Boolean isPolicyModified(int cloudId, String cloudName, String userName, long lastUpdatedts);

	List<String> getAllSyncPoliciyNames(int cloudId, String cloudName);

	BluSyncGroupSyncPolicyElement getBluSyncGroupSyncPolicyElement(int cloudId, String cloudName, String userName,
			String deviceUUID);

	/**
	 * Only cloudId scopes this paged listing. Unlike getAllSyncPolicies, it takes no cloudName.
	 */
	List<SyncPolicyElement> getAllSyncPoliciesWithPagination(int cloudId, int page);

	/**
	 * Only cloudId scopes this count, as it does the paged listing.
	 */
	long getSyncPoliciesCount(int cloudId);
}
