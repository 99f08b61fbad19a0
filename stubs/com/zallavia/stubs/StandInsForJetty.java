/*
 * Starts the MongoDB stand-in and the LDAP directory stand-in inside the web app when the system
 * property paracloud.stand-ins is true, which only the jetty-maven-plugin configuration of the pom
 * sets: so `mvn jetty:run` alone starts everything. As a bean factory post-processor it runs before
 * any other bean of the program is made.
 */
package com.zallavia.stubs;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;

@Component
public class StandInsForJetty implements BeanFactoryPostProcessor {

	private static boolean started;

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
		startOnce();
	}

	private static synchronized void startOnce() {
		if (started || !Boolean.getBoolean("paracloud.stand-ins")) {
			return;
		}
		try {
			MongoStandIn.startOnConfiguredAddress();
			LdapStandIn.startOnConfiguredPort();
		} catch (Exception e) {
			throw new IllegalStateException("The stand-ins did not start", e);
		}
		started = true;
	}
}
