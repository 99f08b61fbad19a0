/*
 * Compares a stored and an edited sync policy element through PolicyPropertyDiff, skipping six
 * properties by name.
 */
package com.zallavia.helper.utils;

import com.zallavia.paracloud.element.SyncPolicyElement;

/**
 * Names the fields a sync policy edit changes, for the audit entry of the edit.
 */
public class SyncPolicyDiffFinder {

	/**
	 * The changed properties, comma-separated, or "" when none. The stored side is copied from the
	 * stored policy, so what only the request carries (name, credential, throttling names, filter
	 * elements, user count) and the modified time are not compared.
	 */
	public String findDiff(SyncPolicyElement existing, SyncPolicyElement updated) {
		// Each name must match the bean property's spelling, such as policygroupName. A name that
		// does not match stops that property being skipped, and the property is compared again.
		return PolicyPropertyDiff.changedProperties(SyncPolicyElement.class, existing, updated,
				"lastModifiedTimestamp", "policygroupName", "cloudCredential", "networkThrottlingNames",
				"inclusionFilterElement", "mappedUserCount");
	}
}
