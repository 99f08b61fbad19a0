/*
 * Declares the backup-policy operations used by the portal and the endpoints. They fall into three
 * groups: saving and reading policies, building the BluSync group policy element of a user and
 * device, and blocking. Blocking is allowed only when the matching check, checkPolicyMappedToUsers
 * or checkODBPolicyMappedToUsers, returns false.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.OPWS;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Backup policies: saved from the portal's element, read back as elements for the portal and the
 * endpoints, checked for mapped users and blocked. The three getBackupPolicy forms return the
 * element (null for an unknown name), the stored document, or whether a client's copy is the latest.
 */
public interface BackupPolicyService {

	void saveBackupPolicy(int cloudId, String cloudName, BackupPolicyElement backupPolicyElement, String userName);

	BackupPolicyElement getBackupPolicy(int cloudId, String cloudName, String policyName);

	List<BackupPolicyElement> getAllBackupPolicies(int cloudId, String cloudName);

	BackupPolicyElement getBackupPolicyForDevice(int cloudId, String cloudName, String deviceUUID);

	/**
	 * The return is a boxed Boolean, unlike the boolean of the check methods below.
	 */
	Boolean getBackupPolicy(int cloudId, String cloudName, String policyName, long lastModifiedTime);

	/**
	 * True when the user's backup policy carries a time at or after the one stamped on the user.
	 */
	Boolean isPolicyModified(int cloudId, String cloudName, String userName, Long lastModifiedTimeVal);

	BluSyncGroupBackupPolicyElement getBluSyncGroupPolicyElement(int cloudId, String cloudName, String userName,
			String deviceUUID);

	void saveOPWS(int cloudId, String cloudName, OPWS opws);

	long getThreadSize(int cloudId, String cloudName);

	/**
	 * Note the order: deviceUUID comes before userName here, after it in the four-argument form.
	 */
	BluSyncGroupBackupPolicyElement getBluSyncGroupPolicyElement(BackupPolicy backupPolicy, int cloudId,
			String cloudName, String deviceUUID, String userName);

	/**
	 * Returns the policy names only, not the elements.
	 */
	List<String> getAllBackupPolicyNames(int cloudId, String cloudName);

	/**
	 * True, with status 333 (users mapped) or 444 (held by a read-only admin) set on the response,
	 * when the policy may not be blocked.
	 */
	boolean checkPolicyMappedToUsers(int cloudId, String policyName, String policyType, HttpServletResponse response);

	/**
	 * Per checkPolicyMappedToUsers, blocking is allowed only after that check has returned false
	 * for the same policy name and type.
	 */
	void blockPolicy(int cloudId, String policyName, String userName, String policyType);

	/**
	 * This returns the stored document, with no cloudName unlike the other forms. It is the same
	 * type that the five-argument getBluSyncGroupPolicyElement takes.
	 */
	BackupPolicy getBackupPolicy(int cloudId, String policyName);

	List<BackupPolicyElement> loadAllBackupPolicies(int cloudId);

	List<BackupPolicyElement> getAllBackupPoliciesByPagination(int cloudId, int pageNo);

	/**
	 * The total comes back as a long, the type that getMetadataElement takes as totalRecords.
	 */
	long loadAllBackupPoliciesCount(int cloudId);

	List<BackupPolicyElement> loadLiteBackupPolicies(int cloudId);

	/**
	 * Unlike checkPolicyMappedToUsers, this form takes no policyType.
	 */
	boolean checkODBPolicyMappedToUsers(int cloudId, String policyName, HttpServletResponse response);

	/**
	 * This form takes no policyType, matching checkODBPolicyMappedToUsers.
	 */
	void blockODBPolicy(int cloudId, String policyName, String userName);
}
