/*
 * Finds, signs in and saves a cloud's users. The lookups throw rather than return null, so a
 * caller gets either a user or a 401 BaseException.
 */
package com.zallavia.bluvault.udc.service;

import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.User;

/**
 * Users of a cloud: sign-in, lookups and the stored user record.
 */
public interface UserManagementService {

	/** The user whose name or e-mail this is; a BaseException (401) when there is none. */
	UserElement getUserByUserNameOrEmail(Cloud cloud, String userName);

	/**
	 * The implementation returns UserDao's count for the policy name unchanged.
	 */
	long getSyncPolicyMappedUserCountbyPolicyName(int cloudId, String policyName);

	/** The user of a name and password; a BaseException (401) when either is wrong. */
	User authenticate(int cloudId, String cloudName, String userName, String password);

	/** The user of a name; a BaseException (401) when there is none. */
	User getUserDetails(int cloudId, String cloudName, String userName);

	/**
	 * The whole user given is saved; there is no partial update.
	 */
	void updateUserInfo(int cloudId, String cloudName, User user);
}
