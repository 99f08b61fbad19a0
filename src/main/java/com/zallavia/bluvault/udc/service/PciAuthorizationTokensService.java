package com.zallavia.bluvault.udc.service;

/**
 * The sign-in tokens of all the users of a cloud, as a whole.
 */
public interface PciAuthorizationTokensService {

	/** Refreshes every stored token of the cloud's users: each one's time becomes now. */
	void updateAllUserTokens(int cloudId, String cloudName);
}
