/*
 * Looks users up through UserDao, and known turns a missing user into a BaseException with status
 * 401 for every lookup. authenticate adds a password check on top of the same lookup. It throws
 * the same message for both failures, so a caller cannot tell a wrong name from a wrong password.
 */
package com.zallavia.bluvault.udc.service.impl;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.User;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class UserManagementServiceImpl implements UserManagementService {

	@Resource
	private UserDao userDao;

	@Override
	public UserElement getUserByUserNameOrEmail(Cloud cloud, String userName) {
		// Both the cloud id and the cloud name come from the Cloud, so a null cloud throws
		// NullPointerException before any lookup. This method uses getUserInfoByName, while the
		// others use getUserByName.
		User user = known(userDao.getUserInfoByName(cloud.getCloudId(), cloud.getCloudName(), userName));
		UserElement element = new UserElement();
		// The UserElement receives each property it shares with User.
		BeanUtils.copyProperties(user, element);
		return element;
	}

	@Override
	public long getSyncPolicyMappedUserCountbyPolicyName(int cloudId, String policyName) {
		return userDao.getSyncPolicyMappedUserCountbyPolicyName(cloudId, policyName);
	}

	/** The password is compared as the user record keeps it. */
	@Override
	public User authenticate(int cloudId, String cloudName, String userName, String password) {
		User user = known(userDao.getUserByName(cloudId, userName));
		// A null password is always refused; any other password must match exactly, case included.
		if (password == null || !password.equals(user.getPassword())) {
			throw new BaseException("Wrong user name or password", HttpServletResponse.SC_UNAUTHORIZED);
		}
		return user;
	}

	@Override
	public User getUserDetails(int cloudId, String cloudName, String userName) {
		return known(userDao.getUserByName(cloudId, userName));
	}

	@Override
	public void updateUserInfo(int cloudId, String cloudName, User user) {
		userDao.saveUser(cloudId, cloudName, user);
	}

	private static User known(User user) {
		if (user == null) {
			throw new BaseException("Wrong user name or password", HttpServletResponse.SC_UNAUTHORIZED);
		}
		return user;
	}
}
