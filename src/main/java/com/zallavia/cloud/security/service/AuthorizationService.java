/*
 * Declares how a sign-in token is stored for a named user and found again, with each call scoped
 * to one cloud.
 */
package com.zallavia.cloud.security.service;

import com.zallavia.pcbd.domain.AuthorizationTokens;

/**
 * Sign-in tokens, kept in each cloud's own database.
 */
public interface AuthorizationService {

	void addTokenByUser(int cloudId, String cloudName, String token, String userName, int clientType);

	/** The stored token with its user, or null for a token that is not known. */
	AuthorizationTokens getTokenDetailsForToken(int cloudId, String cloudName, String token);
}
