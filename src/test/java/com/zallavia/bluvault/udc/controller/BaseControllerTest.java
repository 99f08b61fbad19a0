/*
 * Runs BaseController's shared helpers, token authorization, user validity and JSON paging, on an
 * empty anonymous subclass. The real AuthorizationService is put into the subclass before each
 * test. signedIn stores a user and a token for that user in cloud 1, so authorization only
 * succeeds when cloud id 1 is passed. Status codes are read from the mock response after each
 * call.
 */
package com.zallavia.bluvault.udc.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.User;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class BaseControllerTest extends MongoTestBase {

	@Resource
	private AuthorizationService authorizationService;
	@Resource
	private UserDao userDao;

	/**
	 * The controller is created with new rather than by the container, so no fields are injected
	 * into it automatically.
	 */
	private final BaseController controller = new BaseController() {
	};
	/**
	 * This response is shared inside a test, so each status check sees whatever the latest call on
	 * it set. Calls whose status is not checked get a fresh response.
	 */
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	@BeforeEach
	void inject() {
		// Without this assignment the controller has no AuthorizationService, and every
		// authorization call below would fail.
		controller.authorizationService = authorizationService;
	}

	/**
	 * The user is saved in cloud 1 and the token is registered under the same user name, which is
	 * how the token leads back to the user.
	 */
	private User signedIn(String token, User user) {
		userDao.saveUser(1, "", user);
		authorizationService.addTokenByUser(1, "", token, user.getUserName(), 1);
		return user;
	}

	@Test
	void storedTokenIsAuthorizedAndAnUnknownOneGets401() {
		User ann = new User();
		ann.setUserName("ann");
		signedIn("t1", ann);
		// A known token in the right cloud returns true and sets status 200.
		assertTrue(controller.performAuthorization(1, "c1", "t1", response));
		assertEquals(200, response.getStatus());
		// The same token under cloud 2 is refused with 401, because it was stored only in cloud 1.
		assertFalse(controller.performAuthorization(2, "c1", "t1", response));
		assertEquals(401, response.getStatus());
		assertFalse(controller.performAuthorization(1, "c1", null, new MockHttpServletResponse()));
		// This token exists, but its user name matches no saved user, so authorization still
		// fails.
		authorizationService.addTokenByUser(1, "", "t2", "nobody", 1);
		assertFalse(controller.performAuthorization(1, "c1", "t2", new MockHttpServletResponse()));
	}

	@Test
	void readOnlyAdminsPoliciesAreFilledIntoTheCallersUser() {
		User admin = new User();
		admin.setUserName("ro");
		admin.setReadOnlyAdmin(true);
		admin.setBackupPoliciesAdmin(List.of("P1"));
		admin.setSyncPoliciesAdmin(List.of("S1"));
		signedIn("t1", admin);
		User user = new User();
		// This overload copies the signed-in user's name, read-only flag and backup and sync
		// policy lists into the User object the caller passes in.
		assertTrue(controller.performAuthorization(1, "c1", "t1", user, response));
		assertEquals("ro", user.getUserName());
		assertTrue(user.isReadOnlyAdmin());
		assertEquals(List.of("P1"), user.getBackupPoliciesAdmin());
		assertEquals(List.of("S1"), user.getSyncPoliciesAdmin());
	}

	@Test
	void onlyAnExistingActiveUserIsValid() {
		User user = new User();
		user.setActive(true);
		// An active user passes. An inactive user fails with 401, and a null user fails too.
		assertTrue(controller.checkIfUserIsValid(user, 0, response));
		user.setActive(false);
		assertFalse(controller.checkIfUserIsValid(user, 0, response));
		assertEquals(401, response.getStatus());
		assertFalse(controller.checkIfUserIsValid(null, 0, response));
	}

	@Test
	void pagedAnswerCarriesTheCodeTheMetadataAndTheData() throws Exception {
		// LinkedHashMap keeps the parameters in insertion order, so the built links list
		// pageNumber before q.
		Map<String, String[]> params = new LinkedHashMap<>();
		params.put("pageNumber", new String[] { "2" });
		params.put("q", new String[] { "a b" });
		ObjectMapper json = new ObjectMapper();
		// Page size 10, current page 2 and 35 records give ceil(35/10) = 4 pages. The next link
		// replaces pageNumber with 3 and the previous link with 1, and the space in "a b" is
		// form-encoded as "+".
		JsonNode page = json.valueToTree(
				controller.toJSON(200, controller.getMetadataElement(10, 2, 35, "/p", params), List.of("x")));
		assertEquals(200, page.get("code").asInt());
		assertEquals("x", page.get("data").get(0).asText());
		JsonNode metadata = page.get("metadata");
		assertEquals(35, metadata.get("totalRecords").asLong());
		assertEquals(4, metadata.get("totalPages").asLong());
		assertEquals("/p?pageNumber=3&q=a+b", metadata.get("nextPage").asText());
		assertEquals("/p?pageNumber=1&q=a+b", metadata.get("previousPage").asText());

		// Page 4 is the last of the four pages, so nextPage is null.
		JsonNode last = json.valueToTree(controller.getMetadataElement(10, 4, 35, "/p", params));
		assertTrue(last.get("nextPage").isNull());
		// The single-argument toJSON still carries the status code.
		assertEquals(1201, json.valueToTree(controller.toJSON(1201)).get("code").asInt());
	}
}
