package com.zallavia.bluvault.udc.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bluvault.udc.service.PciAuthorizationTokensService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.pcbd.dao.AuthorizationTokensDao;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class UserDeviceServiceTest extends MongoTestBase {

	@Resource
	private UserManagementService userManagementService;
	@Resource
	private AuthorizationService authorizationService;
	@Resource
	private DeviceManagementService deviceManagementService;
	@Resource
	private PciAuthorizationTokensService pciAuthorizationTokensService;
	@Resource
	private AuthorizationTokensDao authorizationTokensDao;
	@Resource
	private UserDao userDao;
	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	private void user(String name, String password) {
		User user = new User();
		user.setUserName(name);
		user.setEmail(name + "@example.com");
		user.setPassword(password);
		user.setFirstLogin(true);
		user.setSyncPolicyName("S");
		userDao.saveUser(1, "", user);
	}

	private void device(String uuid, String userName) {
		Device device = new Device();
		device.setDeviceUUID(uuid);
		device.setUserName(userName);
		device.setClientVersion("1.0");
		cloudMongoTemplates.forCloud(1).save(device);
	}

	@Test
	void passwordSignInStoresATokenAndClearsTheFirstLogin() {
		user("ann", "pw");
		User signedIn = userManagementService.authenticate(1, "c1", "ann", "pw");
		authorizationService.addTokenByUser(1, "c1", "t1", "ann", 2);
		signedIn.setFirstLogin(false);
		userManagementService.updateUserInfo(1, "c1", signedIn);

		// The stored token leads back to ann and keeps client type 2, and the stored user is no
		// longer marked as first login.
		AuthorizationTokens token = authorizationService.getTokenDetailsForToken(1, "c1", "t1");
		assertEquals("ann", token.getUser().getUserName());
		assertEquals(2, token.getClientType());
		assertFalse(userDao.getUserByName(1, "ann").isFirstLogin());
	}

	@Test
	void wrongPasswordOrUnknownUserIsRefusedWith401() {
		user("ann", "pw");
		user("bob", null);
		// "PW" against a stored "pw" is refused with 401, so password matching is case-sensitive.
		// An unknown name also gets 401.
		assertEquals(401, assertThrows(BaseException.class,
				() -> userManagementService.authenticate(1, "c1", "ann", "PW")).getErrorStatus());
		assertEquals(401, assertThrows(BaseException.class,
				() -> userManagementService.authenticate(1, "c1", "cid", "pw")).getErrorStatus());
		// A user stored with a null password still cannot sign in with a null password. Only the
		// exception type is checked here, not its status.
		assertThrows(BaseException.class, () -> userManagementService.authenticate(1, "c1", "bob", null));
	}

	@Test
	void userIsFoundByNameOrEmailAndAnUnknownOneThrows() {
		user("ann", "pw");
		Cloud cloud = new Cloud();
		cloud.setCloudId(1);
		assertEquals("S", userManagementService.getUserByUserNameOrEmail(cloud, "ANN@example.com").getSyncPolicyName());
		assertThrows(BaseException.class, () -> userManagementService.getUserByUserNameOrEmail(cloud, "cid"));
	}

	@Test
	void pciTokenUpdateRefreshesEveryTokenOfTheCloud() {
		// Two new tokens go into cloud 1 and one into cloud 2, all with created time 0, as the
		// cloud-2 check at the end shows.
		for (int cloudId : new int[] { 1, 1, 2 }) {
			authorizationTokensDao.saveToken(cloudId, new AuthorizationTokens());
		}
		// Only cloud 1's tokens get a positive created time. Cloud 2's token is left at 0.
		pciAuthorizationTokensService.updateAllUserTokens(1, "raw name");
		List<AuthorizationTokens> tokens = cloudMongoTemplates.forCloud(1).findAll(AuthorizationTokens.class);
		assertEquals(2, tokens.size());
		assertTrue(tokens.stream().allMatch(token -> token.getCreatedTime() > 0));
		assertEquals(0, cloudMongoTemplates.forCloud(2).findAll(AuthorizationTokens.class).get(0).getCreatedTime());
	}

	@Test
	void devicesOfAUserAreListed() {
		device("d1", "ann");
		device("d2", "ann");
		device("d3", "bob");
		// The result is sorted because the service's order is not part of what is checked. Only
		// ann's two devices are expected.
		List<String> uuids = deviceManagementService.getDevicesForUser(1, "c1", "ann").stream()
				.map(DeviceElement::getDeviceUUID).sorted().collect(Collectors.toList());
		assertEquals(List.of("d1", "d2"), uuids);
		// A user with no devices gives an empty list.
		assertTrue(deviceManagementService.getDevicesForUser(1, "c1", "cid").isEmpty());
	}

	@Test
	void clientVersionUpdateIsStoredOnTheDevice() {
		device("d1", "ann");
		deviceManagementService.updateClientVersion(1, "2.0", "d1", "2.0");
		// The new version 2.0 shows up through both device lookups, and an unknown device id gives
		// null.
		assertEquals("2.0", deviceManagementService.getDeviceInfo(1, "c1", "d1").getClientVersion());
		assertEquals("2.0", deviceManagementService.getDeviceProperties(1, "c1", "d1").getClientVersion());
		assertNull(deviceManagementService.getDeviceInfo(1, "c1", "d9"));
	}
}
