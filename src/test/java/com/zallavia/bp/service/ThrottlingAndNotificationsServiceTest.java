/*
 * Covers network throttlings, both named and per gateway, and notification settings. policyAndUser
 * stores policy p with a last modified time of 5, optionally holding a throttling, plus user u
 * assigned to p. This lets tests check throttling edits and notification user lists against a real
 * policy. Named throttlings are found by name and gateway ones by gateway and type. Each save or
 * delete writes an audit whose object is the name or the time window.
 */
package com.zallavia.bp.service;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.paracloud.element.NotificationsTypeElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.User;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class ThrottlingAndNotificationsServiceTest extends MongoTestBase {

	@Resource private NetworkThrottlingService networkThrottlingService;
	@Resource private NotificationsService notificationsService;
	@Resource private NetworkThrottlingDao networkThrottlingDao;
	@Resource private BackupPolicyDao backupPolicyDao;
	@Resource private UserDao userDao;
	@Resource private CloudMongoTemplates cloudMongoTemplates;

	/** Policy p (modified at 5) with user u; the throttling of that name, if any, is in the policy. */
	private void policyAndUser(String throttlingName) {
		BackupPolicy policy = new BackupPolicy();
		policy.setPolicyName("p");
		policy.setLastModifiedTimestamp(5);
		if (throttlingName != null) {
			policy.getNetworkThrottlings().add(networkThrottlingDao.getNetworkThrottling(1, "", throttlingName));
		}
		backupPolicyDao.saveBackupPolicy(1, "", policy);
		User user = new User();
		user.setUserName("u");
		user.setPolicyName("p");
		userDao.saveUser(1, "", user);
	}

	/**
	 * Every throttling runs from 08:00 to 18:00. Gateway throttlings pass a null name, and named
	 * ones pass a null gateway and type.
	 */
	private static NetworkThrottling throttling(String name, String pg, String type, long upload) {
		NetworkThrottling throttling = new NetworkThrottling();
		throttling.setNetworkThrottlingName(name);
		throttling.setPrivacyGatewayName(pg);
		throttling.setThrottleType(type);
		throttling.setStartTime("08:00");
		throttling.setEndTime("18:00");
		throttling.setUploadSpeed(upload);
		return throttling;
	}

	@Test
	void throttlingSaveEditLoadAndGatewayThrottlings() {
		networkThrottlingService.saveNetworkThrottling(1, "c", throttling("t1", null, null, 10), "admin");
		// The policy is stored after the first save, so it holds t1 with upload 10 when the second
		// save edits t1.
		policyAndUser("t1");
		networkThrottlingService.saveNetworkThrottling(1, "c", throttling("t1", null, null, 20), "admin");
		networkThrottlingService.savePGNetworkThrottling(1, "c", throttling(null, "pg1", "upload", 1), "admin");
		networkThrottlingService.savePGNetworkThrottling(1, "c", throttling(null, "pg1", "download", 2), "admin");

		assertEquals(20, networkThrottlingService.getNetworkThrottling(1, "c", "t1").getUploadSpeed());
		assertNull(networkThrottlingService.getNetworkThrottling(1, "c", "unknown"));
		// Three throttlings remain, t1 and two for pg1, because the second save of t1 updated it
		// instead of adding one.
		assertEquals(3, networkThrottlingService.getAllNetworkThrottling(1, "c").size());
		assertEquals(1, networkThrottlingService.getAllNetworkThrottling(1, "c", List.of("t1", "unknown")).size());
		// Editing t1 while p holds it must leave u's policy modified time at 5.
		assertEquals(5, userDao.getUserByName(1, "u").getPolicyModifiedTime());
		assertEquals(2, networkThrottlingService.getAllNetworkThrottlingForPG(1, "c", "pg1").size());
		NetworkThrottlingElement upload = networkThrottlingService.getAllNetworkThrottlingForPGByType(1, "c", "pg1", "upload").get(0);
		assertEquals(1, upload.getUploadSpeed());

		String usedId = networkThrottlingService.getNetworkThrottling(1, "c", "t1").getId();
		// The gateway delete given t1's id leaves t1 in place. Even so, the audit list below holds
		// a deleted entry for each of the two delete calls.
		networkThrottlingService.deletePGNetworkThrottling(1, "c", usedId, "admin");
		assertNotNull(networkThrottlingService.getNetworkThrottling(1, "c", "t1"));
		networkThrottlingService.deletePGNetworkThrottling(1, "c", upload.getId(), "admin");
		assertEquals(List.of("download"), networkThrottlingService.getAllNetworkThrottlingForPG(1, "c", "pg1").stream()
				.map(NetworkThrottlingElement::getThrottleType).collect(toList()));
		// Named throttlings are audited under their name and gateway ones under their time window.
		// The spelling modifed is what the service writes.
		assertEquals(List.of("created network throttling t1", "modifed network throttling t1",
				"created network throttling 08:00 - 18:00", "created network throttling 08:00 - 18:00",
				"deleted network throttling 08:00 - 18:00", "deleted network throttling 08:00 - 18:00"),
				cloudMongoTemplates.forCloud(1).findAll(AuditHistory.class).stream()
						.map(a -> a.getAction() + " " + a.getActionOnObject()).collect(toList()));
	}

	/**
	 * Every element targets policy p; userNames may be null when only the type is saved.
	 */
	private static NotificationsTypeElement notification(String type, List<String> userNames) {
		NotificationsTypeElement element = new NotificationsTypeElement();
		element.setNotificationsType(type);
		element.setPolicyNames(List.of("p"));
		element.setUserNames(userNames);
		return element;
	}

	@Test
	void notificationsSaveLoadUpdateDeleteAndTheTypeWithPolicyNames() {
		policyAndUser(null);
		// The type with its policy names is saved separately from the saved notification that
		// carries users, which is later read and changed by id.
		notificationsService.saveNotificationsType(1, "c", notification("email", null));
		notificationsService.saveNotifications(1, "c", notification("email", List.of("u")));

		NotificationsTypeElement type = notificationsService.getNotifications(1, "c");
		assertEquals("email [p]", type.getNotificationsType() + " " + type.getPolicyNames());
		String id = notificationsService.getSavedNotifications(1, "c").get(0).getId();
		assertEquals(List.of("u"), notificationsService.getSavedNotificationsForId(1, "c", id).getUserNames());
		// Update by id replaces both the type and the user names of that notification.
		notificationsService.updateNotification(1, "c", id, notification("sms", List.of("v")));
		NotificationsTypeElement updated = notificationsService.getSavedNotificationsForId(1, "c", id);
		assertEquals("sms [v]", updated.getNotificationsType() + " " + updated.getUserNames());
		notificationsService.deleteSavedNotificationsById(1, "c", id);
		assertTrue(notificationsService.getSavedNotifications(1, "c").isEmpty());
		// The user list for p comes from u's policy name, and an unknown policy yields null.
		assertEquals(List.of("u"), notificationsService.getusersListForPolicy(1, "c", "p", "backupPolicy").getUserNames());
		assertNull(notificationsService.getusersListForPolicy(1, "c", "unknown", "syncPolicy"));
	}
}
