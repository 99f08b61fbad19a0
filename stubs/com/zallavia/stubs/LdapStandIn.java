/*
 * Stand-in for the organisation's LDAP directory: UnboundID's in-memory directory server on a
 * loopback port, loaded from directory.ldif beside this file (one user). Entries live only as long
 * as the process.
 */
package com.zallavia.stubs;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;
import com.zallavia.paracloud.constant.PCHelperConstant;

public final class LdapStandIn {

	private LdapStandIn() {
	}

	/** Serves on the port of the ldap.url setting until stopped. */
	public static void main(String[] args) throws Exception {
		startOnConfiguredPort();
		Thread.currentThread().join();
	}

	public static void startOnConfiguredPort() throws Exception {
		int port = start(URI.create(PCHelperConstant.getProperty("ldap.url")).getPort());
		System.out.println("LDAP directory stand-in listening on 127.0.0.1:" + port);
	}

	/** Starts a directory on the loopback port (0: a free one) and returns the port. */
	public static int start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=zallavia,dc=com");
		config.setListenerConfigs(
				InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		try (InputStream ldif = LdapStandIn.class.getResourceAsStream("directory.ldif")) {
			server.importFromLDIF(true, new LDIFReader(ldif));
		}
		server.startListening();
		return server.getListenPort();
	}
}
