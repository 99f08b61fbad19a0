/*
 * Compares a stored and an edited Office backup policy element through PolicyPropertyDiff,
 * skipping only the modified time.
 */
package com.zallavia.helper.utils;

import com.zallavia.paracloud.element.OfficeBackupPolicyElement;

/**
 * Names the fields an Office backup policy edit changes, for the audit entry of the edit.
 */
public class OfficeBackupPolicyDiffFinder {

	/**
	 * The changed properties, comma-separated, or "" when none. The modified time is not compared.
	 */
	public String findDiff(OfficeBackupPolicyElement existing, OfficeBackupPolicyElement updated) {
		// Every other readable property, lists included, is compared.
		return PolicyPropertyDiff.changedProperties(OfficeBackupPolicyElement.class, existing, updated,
				"lastModifiedTimestamp");
	}
}
