/*
 * Compares a stored and an edited backup policy element by handing both to PolicyPropertyDiff with
 * three properties skipped, and returns the changed names for the audit text.
 */
package com.zallavia.helper.utils;

import com.zallavia.paracloud.element.BackupPolicyElement;

/**
 * Names the fields a backup policy edit changes, for the audit entry of the edit.
 */
public class BackupPolicyDiffFinder {

	/**
	 * The changed properties, comma-separated, or "" when none. Not compared: the modified time,
	 * the exceptions to exclusions (the stored side never carries them) and the statistics flag
	 * (an edit keeps the stored one).
	 */
	public String findDiff(BackupPolicyElement existing, BackupPolicyElement updated) {
		// The skipped names must match the bean property names exactly. A renamed field would no
		// longer match and would be compared again.
		return PolicyPropertyDiff.changedProperties(BackupPolicyElement.class, existing, updated,
				"lastModifiedTimestamp", "exceptionsToExclusions", "statisticsCollectorEnabled");
	}
}
