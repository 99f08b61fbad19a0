/*
 * Stamps every token of one cloud with the current server time in a single DAO call; no single
 * user or token is picked out.
 */
package com.zallavia.bluvault.udc.service.impl;

import javax.annotation.Resource;

import com.zallavia.bluvault.udc.service.PciAuthorizationTokensService;
import com.zallavia.pcbd.dao.AuthorizationTokensDao;

import org.springframework.stereotype.Service;

@Service
public class PciAuthorizationTokensServiceImpl implements PciAuthorizationTokensService {

	@Resource
	private AuthorizationTokensDao authorizationTokensDao;

	@Override
	public void updateAllUserTokens(int cloudId, String cloudName) {
		// The clock is read once, so every token gets the same value.
		authorizationTokensDao.updateAllTokensTime(cloudId, System.currentTimeMillis());
	}
}
