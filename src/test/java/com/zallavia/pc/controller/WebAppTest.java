/*
 * Starts the web app from src/main/webapp in an embedded Jetty on a free local port and calls its
 * endpoints over HTTP, checking only status codes. LDAP is pointed at LdapStandIn. The gateway
 * test reads back through an injected DAO what the app stored, and the last test calls the LDAP
 * and user services directly.
 */
package com.zallavia.pc.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.mt.service.LdapService;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.User;
import com.zallavia.stubs.LdapStandIn;
import com.zallavia.test.MongoTestBase;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web app as Jetty serves it (src/main/webapp), over HTTP, with the MongoDB and LDAP stand-ins.
 */
class WebAppTest extends MongoTestBase {

	/**
	 * Static because the BeforeAll and AfterAll methods are static; one server answers every test.
	 */
	private static Server server;

	@Resource
	private PrivacyGateWayDao privacyGateWayDao;
	@Resource
	private LdapService ldapService;
	@Resource
	private UserManagementService userManagementService;
	@Resource
	private UserDao userDao;

	@BeforeAll
	static void start() throws Exception {
		// LdapStandIn.start(0) returns the port it bound, and ldap.url is set before the server
		// starts so the app sees it.
		System.setProperty("ldap.url", "ldap://127.0.0.1:" + LdapStandIn.start(0));
		server = new Server();
		// No port is set, so the connector binds a free one, which status() reads back.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		// With parent loader priority, the web app loads classes from the test classpath before
		// its own.
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Sends a request with no body and returns only its status code; headers are passed as
	 * name/value pairs.
	 */
	private static int status(String method, String path, String... headers) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.method(method, HttpRequest.BodyPublishers.noBody());
		// Guarded because HttpRequest.Builder.headers rejects an empty array.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
	}

	@Test
	void pingAnswers200() throws Exception {
		assertEquals(200, status("GET", "/pms/ping/"));
	}

	@Test
	void directoryCheckAcceptsOnlyTheDirectoryUsersPassword() throws Exception {
		// The credentials travel as headers: the right password gives 202, and a wrong or missing
		// one gives 400.
		assertEquals(202, status("GET", "/cloud/c1/pms/adauthenticated", "userName", "dana", "ldapPwdEnc", "dana-pass"));
		assertEquals(400, status("GET", "/cloud/c1/pms/adauthenticated", "userName", "dana", "ldapPwdEnc", "wrong"));
		assertEquals(400, status("GET", "/cloud/c1/pms/adauthenticated", "userName", "dana"));
	}

	@Test
	void gatewayUpdateSavesTheGatewayOfItsLocalIpInCloudOne() throws Exception {
		assertEquals(200, status("POST", "/cloud/update/pg/", "LOCAL_IP", "127.0.0.9"));
		// A second post for the same LOCAL_IP still leaves exactly one gateway, named after that
		// IP.
		assertEquals(200, status("POST", "/cloud/update/pg/", "LOCAL_IP", "127.0.0.9"));
		List<String> names = privacyGateWayDao.getAllGateways(1).stream().map(PrivacyGateway::getGatewayName)
				.collect(Collectors.toList());
		assertEquals(List.of("127.0.0.9"), names);
	}

	@Test
	void licensedEndpointAnswersWithTheLicenceRefusal() throws Exception {
		assertEquals(400, status("GET", "/cloud/c1/pmsauthenticate", "userName", "dana", "password", "dana-pass"));
		assertEquals(400, status("GET", "/cloud/c1/report/sync/overview/excel/"));
	}

	@Test
	void directorySignInGivesTheUsersDetails() {
		User dana = new User();
		dana.setUserName("dana");
		dana.setBackupEnabled(true);
		userDao.saveUser(1, "", dana);
		// The first element of the returned array is the success flag.
		assertTrue((Boolean) ldapService.authenticate("dana", "dana-pass")[0]);
		assertTrue(userManagementService.getUserDetails(1, "c1", "dana").isBackupEnabled());
	}
}
