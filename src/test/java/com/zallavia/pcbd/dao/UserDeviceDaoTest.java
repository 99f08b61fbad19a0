/*
 * Exercises UserDao, DeviceDao and DeviceBackupPolicyMappingDao against the Mongo store of
 * MongoTestBase, keeping every record under a numeric cloud id. Users go in through the user
 * helper and saveUser. The tests read them back through name and email lookups, policy checks and
 * counts, paged lists, and policy updates that write names and times onto the stored user. Policy,
 * overview, device and mapping records are saved directly with CloudMongoTemplates.forCloud,
 * because several DAO methods join users against those records or find them by user name or
 * device.
 */
package com.zallavia.pcbd.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.DeviceBackupPolicyMapping;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class UserDeviceDaoTest extends MongoTestBase {

	@Resource
	private UserDao userDao;
	@Resource
	private DeviceDao deviceDao;
	@Resource
	private DeviceBackupPolicyMappingDao mappingDao;
	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * Setup runs before saveUser, so whatever fields it sets are in the stored record. The
	 * returned object is the one that was saved, and later tests read its user id from it.
	 */
	private User user(int cloudId, String name, Consumer<User> setup) {
		User user = new User();
		user.setUserName(name);
		setup.accept(user);
		userDao.saveUser(cloudId, "", user);
		return user;
	}

	private static List<String> names(List<User> users) {
		return users.stream().map(User::getUserName).collect(Collectors.toList());
	}

	@Test
	void usersAreFoundByNameOrEmailIgnoringCaseWithinTheirCloudOnly() {
		// The stored email is mixed case, so the email lookup two lines down shows that matching
		// ignores case.
		user(1, "ann", u -> u.setEmail("Ann@Example.com"));
		assertNull(userDao.getUserByName(1, "bob"));
		assertEquals("ann", userDao.getUserByName(1, "ann").getUserName());
		assertEquals("ann", userDao.getUserInfoByName(1, "", "ann@example.COM").getUserName());
		// Cloud 2 holds no users, so the same name finds nothing there and that cloud's
		// present-user count is 0.
		assertNull(userDao.getUserByName(2, "ann"));
		assertEquals(0, userDao.countOfPresentUsers(2, "", false));
	}

	@Test
	void policiesMappedToUsersAreCheckedCountedAndListed() {
		// ann maps P as backup policy and O as OneDrive policy, while bob maps P only as sync
		// policy; the checks below must keep these kinds apart.
		user(1, "ann", u -> { u.setPolicyName("P"); u.setOdbPolicyName("O"); });
		user(1, "bob", u -> u.setSyncPolicyName("P"));
		// The policy kind is passed as BACKUPPOLICY and as syncPolicy. O is no one's sync policy,
		// so the second check is false.
		assertTrue(userDao.checkPolicyMappedToUsers(1, "P", "BACKUPPOLICY"));
		assertFalse(userDao.checkPolicyMappedToUsers(1, "O", "syncPolicy"));
		assertTrue(userDao.checkODBPolicyMappedToUsers(1, "O"));
		// Only ann has P as backup policy, giving 1; no one has P as OneDrive policy, giving 0.
		assertEquals(1, userDao.getBackupPolicyMappedUserCountbyPolicyName(1, "P"));
		assertEquals(0, userDao.getODBBackupPolicyMappedUserCountbyPolicyName(1, "P"));

		// With no BackupPolicy record named P in the cloud the lookup yields null. Once one is
		// saved, it lists ann.
		assertNull(userDao.getUsersByBackupPolicyName(1, "P"));
		BackupPolicy policy = new BackupPolicy();
		policy.setPolicyName("P");
		cloudMongoTemplates.forCloud(1).save(policy);
		assertEquals(List.of("ann"), names(userDao.getUsersByBackupPolicyName(1, "P")));
		SyncPolicy sync = new SyncPolicy();
		sync.setPolicyName("S");
		cloudMongoTemplates.forCloud(1).save(sync);
		// A sync policy that no user maps gives an empty list rather than null.
		assertTrue(userDao.getUsersBySyncPolicyName(1, "S").isEmpty());
	}

	@Test
	void presentUsersCountOnlyActiveOnesWhenAsked() {
		user(1, "ann", u -> { u.setActive(true); u.setExchangeBkpEnabled(true); });
		user(1, "bob", u -> { u.setOnedriveBkpEnabled(true); u.setBackupEnabled(true); });
		// With the active-only flag false both users count (2); with it true only ann, the active
		// one, counts. bob has backup enabled but is inactive, and ann is active without it, so
		// the active backup count is 0.
		assertEquals(2, userDao.countOfPresentODBBackupUsers(1, "", false));
		assertEquals(1, userDao.countOfPresentODBBackupUsers(1, "", true));
		assertEquals(0, userDao.countOfPresentBackupUsers(1, "", true));
		assertEquals(1, userDao.countOfPresentUsers(1, "", true));
	}

	@Test
	void usersArePagedByNameAndSelectedByTheirFlags() {
		// A page size of 2 splits the three backup users into ann and bob on page 0 and cid on
		// page 1, sorted by name rather than by save order.
		System.setProperty("report.display.records", "2");
		try {
			user(1, "cid", u -> u.setBackupEnabled(true));
			user(1, "ann", u -> u.setBackupEnabled(true));
			user(1, "bob", u -> u.setBackupEnabled(true));
			user(1, "dan", u -> u.setExchangeBkpEnabled(true));
			assertEquals(List.of("ann", "bob"), names(userDao.getAllUsers(1, true, false, false, 0)));
			assertEquals(List.of("cid"), names(userDao.getAllUsers(1, true, false, false, 1)));
			// dan has only Exchange backup on and is picked when the second and third flags are
			// set. With all flags false, no user is picked.
			assertEquals(List.of("dan"), names(userDao.getAllUsers(1, false, true, true, 0)));
			assertTrue(userDao.getAllUsers(1, false, false, false, 0).isEmpty());
		} finally {
			// Cleared in finally so that later tests get the default page size even when an
			// assertion fails.
			System.clearProperty("report.display.records");
		}
	}

	@Test
	void policyMappingsAndModifiedTimesAreStoredOnTheUser() {
		User ann = user(1, "ann", u -> { });
		// The fourth argument picks which of the user's policy fields receive the name and time.
		// backupPolicy fills policyName and policyModifiedTime; syncPolicy fills
		// syncPolicyModifiedTime.
		userDao.updateUserPolicy(1, "P", ann.getUserId(), "backupPolicy", 50);
		userDao.updateUserPolicy(1, "S", ann.getUserId(), "syncPolicy", 60);
		User stored = userDao.getUserByName(1, "ann");
		assertEquals("P", stored.getPolicyName());
		assertEquals(50, stored.getPolicyModifiedTime());
		assertEquals(60, stored.getSyncPolicyModifiedTime());

		BackupPolicy policy = new BackupPolicy();
		policy.setPolicyName("P");
		policy.setLastModifiedTimestamp(40);
		cloudMongoTemplates.forCloud(1).save(policy);
		// Copies the saved policy's timestamp, 40, onto the users of P, replacing the 50 set
		// above.
		userDao.updateBackupPolicyModifiedTime(1, "P");
		assertEquals(40, userDao.getUserByName(1, "ann").getPolicyModifiedTime());
	}

	@Test
	void deviceOverviewsTakeTheUsersPolicyAndMappingsAreFoundByDevice() {
		DeviceBackupOverView overview = new DeviceBackupOverView();
		overview.setUserName("ann");
		cloudMongoTemplates.forCloud(1).save(overview);
		// Both updates find the overview by user name and set its backup and OneDrive policy
		// names.
		deviceDao.updatePolicyNameInDeviceBkpOverview(1, "ann", "P");
		deviceDao.updateODBPolicyNameInDeviceBkpOverview(1, "ann", "O");
		DeviceBackupOverView stored = cloudMongoTemplates.forCloud(1).findAll(DeviceBackupOverView.class).get(0);
		assertEquals("P", stored.getPolicyName());
		assertEquals("O", stored.getOdbPolicyName());

		Device device = new Device();
		device.setDeviceUUID("u1");
		Device other = new Device();
		cloudMongoTemplates.forCloud(1).save(device);
		cloudMongoTemplates.forCloud(1).save(other);
		DeviceBackupPolicyMapping map = new DeviceBackupPolicyMapping();
		map.setDevice(device);
		mappingDao.saveDeviceBackupPolicyMapping(1, map);
		// The device is read back by UUID, with null as the second argument, and the mapping is
		// then looked up by that read device.
		Device found = deviceDao.getDeviceInfoByUUID(1, null, "u1");
		assertEquals(map.getId(), mappingDao.getDevicePolicyMap(1, found).getId());
		// A device without a mapping and a null device both give null rather than throwing.
		assertNull(mappingDao.getDevicePolicyMap(1, other));
		assertNull(mappingDao.getDevicePolicyMap(1, null));
	}
}
