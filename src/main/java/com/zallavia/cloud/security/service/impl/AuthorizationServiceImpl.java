/*
 * Saves a new token for a named user and reads a token back, through the token and user DAOs of
 * the cloud with the given id. Neither method uses cloudName.
 */
package com.zallavia.cloud.security.service.impl;

import javax.annotation.Resource;

import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.pcbd.dao.AuthorizationTokensDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuthorizationTokens;

import org.springframework.stereotype.Service;

@Service
public class AuthorizationServiceImpl implements AuthorizationService {

	@Resource
	private AuthorizationTokensDao authorizationTokensDao;

	@Resource
	private UserDao userDao;

	@Override
	public void addTokenByUser(int cloudId, String cloudName, String token, String userName, int clientType) {
		AuthorizationTokens tokens = new AuthorizationTokens();
		tokens.setToken(token);
		tokens.setClientType(clientType);
		// The created time is the current epoch milliseconds.
		tokens.setCreatedTime(System.currentTimeMillis());
		// The user is looked up by name in the same cloud, and the token holds whatever object
		// that lookup returns.
		tokens.setUser(userDao.getUserByName(cloudId, userName));
		authorizationTokensDao.saveToken(cloudId, tokens);
	}

	@Override
	public AuthorizationTokens getTokenDetailsForToken(int cloudId, String cloudName, String token) {
		// The lookup uses only the cloud id and the token text.
		return authorizationTokensDao.getToken(cloudId, token);
	}
}
