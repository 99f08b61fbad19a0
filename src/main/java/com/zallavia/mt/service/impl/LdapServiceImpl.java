/*
 * Checks a user name and password against a directory server. It fills a JNDI environment from the
 * ldap.url and ldap.user.dn.pattern settings, opens a directory context and closes it at once, and
 * reports success when the bind throws no NamingException. The result is returned as a one-element
 * array.
 */
package com.zallavia.mt.service.impl;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

import com.zallavia.mt.service.LdapService;
import com.zallavia.paracloud.constant.PCHelperConstant;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * A simple bind with JNDI against ldap.url, as the DN that ldap.user.dn.pattern gives the user name.
 * An empty password fails without a bind, since the directory would take it as an anonymous one.
 */
@Service
public class LdapServiceImpl implements LdapService {

	private static final Logger logger = LoggerFactory.getLogger(LdapServiceImpl.class);

	@Override
	public Object[] authenticate(String userName, String password) {
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
			return new Object[] { Boolean.FALSE };
		}
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, PCHelperConstant.getProperty("ldap.url"));
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL,
				PCHelperConstant.getProperty("ldap.user.dn.pattern").replace("{0}", Rdn.escapeValue(userName)));
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			// The context is opened only to test the bind; nothing is read through it.
			new InitialDirContext(env).close();
			return new Object[] { Boolean.TRUE };
		} catch (NamingException e) {
			// Any naming failure, including a server that cannot be reached, counts as a failed
			// sign-in and is logged only at debug level.
			logger.debug("LDAP bind failed for " + userName + ": " + e);
			return new Object[] { Boolean.FALSE };
		}
	}
}
