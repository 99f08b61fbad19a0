package com.zallavia.mt.service;

/**
 * Sign-in against the organisation's directory.
 */
public interface LdapService {

	/** Element 0 is the Boolean result of binding as the user with the password. */
	Object[] authenticate(String userName, String password);
}
