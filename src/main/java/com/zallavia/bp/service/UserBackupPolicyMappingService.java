/*
 * Declares operations that map users to backup policies of a given policy type. They cover single
 * and bulk reassignment, a check for whether a user's policy changed since a timestamp, paged edit
 * views and a total count. Updates carry the acting user's name and an int action type.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.DeviceBackupElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.User;

import java.util.List;

public interface UserBackupPolicyMappingService {

	void saveUserBackupPolicyMapping(int cloudId, String cloudName, DeviceBackupElement deviceBackupElement);

	boolean isUserPolicyMapped(int cloudId, String clodName, String userName, String policyType);

	/**
	 * The return type is a boxed Boolean, so by the language a caller can receive null as well as
	 * true or false.
	 */
	Boolean isPolicyModified(int cloudId, String cloudName, String userName, Long userTimestamp);

	List<UserBackupPolicyMappingElement> loadAllUserBackupPolicyMappingElements(int cloudId, String cloudName,
			String policyType);

	void saveUserPolicyMapping(int cloudId, String cloudName, String userName, String newPolicyName, String loggedinUserName,
			String policyType, int actionType);

	/**
	 * skipValue and count bound the page, while getBackupPolicyElements selects users by name
	 * instead.
	 */
	EditUserBackupPolicyMappingElement getPolicyElements(int cloudId, int skipValue, int count, String policyType,
			User user);

	EditUserBackupPolicyMappingElement getBackupPolicyElements(int cloudId, List<String> userNames, String policyType,
			User user);

	/**
	 * Applies one policy name to every user in the list and returns a String, where the
	 * single-user save returns nothing.
	 */
	String updateUserPolicys(int cloudId, List<String> policyUserNames, String policyName, String loggedinUserName,
			String policyType, int actionType);

	EditUserBackupPolicyMappingElement getODBPolicyElements(int cloudId, int skipValue,  int count,
			User user);

	/**
	 * Takes a single user name, unlike updateUserODBPolicys, which takes a list of user
	 * names.
	 */
	void saveODBUserPolicyMapping(int cloudId, String userName, String newPolicyName,
			String loggedinUserName, String policyType, int actionType);

	String updateUserODBPolicys(int cloudId, List<String> policyUserNames, String policyName, String loggedinUserName,
			String policyType, int actionType);

	/**
	 * Takes a Cloud object rather than the int cloud id used by every other method.
	 */
	long getTotalMapping(Cloud cloud, String policyType);

}
