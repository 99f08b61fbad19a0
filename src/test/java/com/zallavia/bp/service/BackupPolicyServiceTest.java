/*
 * Tests the backup policy service: saving and editing policies that refer to named schedules,
 * throttling, filters and gateways, listing and paging them, and the checks and blocking of
 * backup, office and sync policies that are still in use. The inherited helpers seed these records
 * in cloud 1 and read back the audit actions. Audit messages pile up through each test, so the
 * assertions on actions depend on the order of the calls before them.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.BluSyncGroupBackupPolicyElement;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.sp.service.SyncPolicyService;
import com.zallavia.test.PolicyTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class BackupPolicyServiceTest extends PolicyTestBase {

	@Resource
	private BackupPolicyService backupPolicyService;
	@Resource
	private SyncPolicyService syncPolicyService;
	@Resource
	private OfficeBackupPolicyService officeService;
	@Resource
	private UserBackupPolicyMappingService mappingService;

	@Test
	void saveStoresWhatTheNamesReferToAndAnEditReplacesFoldersAndAuditsTheChangedFields() {
		// The schedules, throttling, filter and gateway are created first, so the names the policy
		// refers to exist when it is saved.
		schedule("daily");
		schedule("weekly");
		throttling("slow");
		filter("docs");
		gateway("pg1");
		// Three paths go in, one of them C:\A spelled with a doubled backslash. The stored list
		// expects only C:\A and C:\B, so the doubled spelling ends up as the same folder.
		BackupPolicyElement element = backupElement("P", "C:\\A", "C:\\\\A", "C:\\B");
		element.setExcludedFolderpaths(List.of("C:\\A\\tmp"));
		element.setExceptionsToExclusions(List.of("C:\\A\\tmp\\keep"));
		element.setScheduleNames(List.of("daily"));
		element.setNetworkThrottlingNames(List.of("slow"));
		element.setFilterInclusionName(List.of("docs"));
		// The callout script string comes back unchanged, pipes and commas included.
		element.setCalloutScripts(List.of("run.bat|pre|a,b"));
		element.setPrivacyGatewayMappingElement(gateways("pg1"));
		backupPolicyService.saveBackupPolicy(1, "", element, "admin");

		BackupPolicyElement stored = backupPolicyService.getBackupPolicy(1, "", "P");
		assertEquals(List.of("C:\\A", "C:\\B"), stored.getBackupFolderPaths());
		assertEquals(List.of("C:\\A\\tmp"), stored.getExcludedFolderpaths());
		assertEquals(List.of("C:\\A\\tmp\\keep"), stored.getExceptionsToExclusions());
		assertEquals(List.of("daily"), stored.getScheduleNames());
		assertEquals(List.of("slow"), stored.getNetworkThrottlingNames());
		assertEquals(List.of("docs"), stored.getFilterInclusionName());
		assertEquals(List.of("run.bat|pre|a,b"), stored.getCalloutScripts());
		assertEquals(List.of("pg1"), stored.getPrivacyGatewayMappingElement().getPrivacyGatewayNames());

		// The second save reuses the same element with new folders and schedules, so it edits
		// policy P rather than creating a new one.
		element.setBackupFolderPaths(List.of("C:\\B", "C:\\C"));
		element.setScheduleNames(List.of("weekly"));
		backupPolicyService.saveBackupPolicy(1, "", element, "admin");

		assertEquals(List.of("weekly"), backupPolicyService.getBackupPolicy(1, "", "P").getScheduleNames());
		assertEquals(List.of("C:\\B", "C:\\C"), backupPolicyService.getBackupPolicy(1, "", "P").getBackupFolderPaths());
		// The BackupFolders collection now holds only C:\B and C:\C. The edit replaced the folder
		// records; it did not append to them.
		assertEquals(List.of("C:\\B", "C:\\C"), templates.forCloud(1).findAll(BackupFolders.class).stream()
				.map(BackupFolders::getFolderPath).collect(Collectors.toList()));
		// The create message is written once. The edit message names only the two fields that
		// changed, in this order, with a leading space.
		assertEquals(List.of("created backup policy",
				" modified backup policy P. The changed fields are backupFolderPaths, scheduleNames"), actions());
	}

	@Test
	void loadsByNameAllSortedNamesForADeviceForAUserAndByPage() {
		// The property sets the page size to 2, and finally clears it again so other tests keep
		// the default.
		System.setProperty("report.display.records", "2");
		try {
			for (String name : List.of("b", "a", "c")) {
				backupPolicyService.saveBackupPolicy(1, "", backupElement(name, "/" + name), "admin");
			}
			// Ann is mapped to policy a, and device d1 belongs to ann. The device lookups find
			// policy a through its owner.
			user("ann", u -> u.setPolicyName("a"));
			device("d1", "laptop", "ann");

			// The policies were saved as b, a, c, but the names come back sorted. With a page size
			// of 2, page 0 holds a and b and page 1 holds c.
			assertEquals(List.of("a", "b", "c"), backupPolicyService.getAllBackupPolicyNames(1, ""));
			assertEquals(3, backupPolicyService.getAllBackupPolicies(1, "").size());
			assertEquals(3, backupPolicyService.loadAllBackupPolicies(1).size());
			assertEquals(3, backupPolicyService.loadLiteBackupPolicies(1).size());
			assertEquals(List.of("a", "b"), names(backupPolicyService.getAllBackupPoliciesByPagination(1, 0)));
			assertEquals(List.of("c"), names(backupPolicyService.getAllBackupPoliciesByPagination(1, 1)));
			assertEquals(3, backupPolicyService.loadAllBackupPoliciesCount(1));
			assertEquals("a", backupPolicyService.getBackupPolicyForDevice(1, "", "d1").getPolicygroupName());
			assertEquals("a", backupPolicyService.getBackupPolicy(1, "a").getPolicyName());
			BluSyncGroupBackupPolicyElement forUser = backupPolicyService.getBluSyncGroupPolicyElement(1, "", "ann", "d1");
			assertEquals("a", forUser.getPolicygroupName());
			assertEquals("/a", forUser.getBackupFolderPaths().get(0).getFolderPath());
			// Unknown policy and device names give null, not an exception.
			assertNull(backupPolicyService.getBackupPolicy(1, "", "unknown"));
			assertNull(backupPolicyService.getBackupPolicyForDevice(1, "", "unknown"));
		} finally {
			System.clearProperty("report.display.records");
		}
	}

	@Test
	void versionCheckAndBlockingWhichIsRefusedWhileUsersAreMapped() {
		for (String name : List.of("P", "Q")) {
			backupPolicyService.saveBackupPolicy(1, "", backupElement(name), "admin");
			officeService.saveBackupPolicy(1, "", officeElement("O" + name), "admin");
		}
		syncPolicyService.saveSyncPolicy(1, "", syncElement("S"), "admin");
		user("ann", u -> { });
		// Ann is mapped to backup policy P and office policy OP. With a timestamp of 0, ann's
		// policy counts as modified, while a user who does not exist does not.
		mappingService.updateUserPolicys(1, List.of("ann"), "P", "admin", "backupPolicy", 0);
		mappingService.updateUserODBPolicys(1, List.of("ann"), "OP", "admin", "o365BackupPolicy", 0);
		assertTrue(backupPolicyService.isPolicyModified(1, "", "ann", 0L));
		assertFalse(backupPolicyService.isPolicyModified(1, "", "nobody", 0L));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// A policy mapped to a user returns true and sets status 333. The unmapped Q, S and OQ
		// return false and leave the response alone.
		assertTrue(backupPolicyService.checkPolicyMappedToUsers(1, "P", "backupPolicy", response));
		assertEquals(333, response.getStatus());
		assertTrue(backupPolicyService.checkODBPolicyMappedToUsers(1, "OP", response));
		assertFalse(backupPolicyService.checkPolicyMappedToUsers(1, "Q", "backupPolicy", response));
		assertFalse(backupPolicyService.checkPolicyMappedToUsers(1, "S", "syncPolicy", response));
		assertFalse(backupPolicyService.checkODBPolicyMappedToUsers(1, "OQ", response));
		// Sync policy S is blocked through the backup policy service by passing the syncPolicy
		// type, and the block is seen through SyncPolicyService.
		backupPolicyService.blockPolicy(1, "Q", "admin", "backupPolicy");
		backupPolicyService.blockPolicy(1, "S", "admin", "syncPolicy");
		backupPolicyService.blockODBPolicy(1, "OQ", "admin");

		assertTrue(backupPolicyService.getBackupPolicy(1, "", "Q").isBlocked());
		assertTrue(syncPolicyService.getSyncPolicy(1, "", "S").isBlocked());
		assertTrue(officeService.getBackupPolicy(1, "", "OQ").isBlocked());
		// P is mapped, and it was never blocked, so it stays unblocked.
		assertFalse(backupPolicyService.getBackupPolicy(1, "", "P").isBlocked());
		assertTrue(actions().contains(" Blocked ODB backup policy OQ"));

		// Read-only admins holding Q or OQ in their admin lists make those policies count as in
		// use again.
		user("ro1", u -> { u.setReadOnlyAdmin(true); u.setBackupPoliciesAdmin(List.of("P")); });
		user("ro2", u -> { u.setReadOnlyAdmin(true); u.setBackupPoliciesAdmin(List.of("Q")); });
		user("ro3", u -> { u.setReadOnlyAdmin(true); u.setSyncPoliciesAdmin(List.of("OQ")); });
		MockHttpServletResponse held = new MockHttpServletResponse();
		// Q is now held only through a read-only admin's list, which gives status 444 instead of
		// 333.
		assertTrue(backupPolicyService.checkPolicyMappedToUsers(1, "Q", "backupPolicy", held));
		assertEquals(444, held.getStatus());
		// OQ counts as in use because ro3 lists it among its sync policies.
		assertTrue(backupPolicyService.checkODBPolicyMappedToUsers(1, "OQ", held));
	}

	/**
	 * Gets the name of each policy element, keeping the order the service returned.
	 */
	private static List<String> names(List<BackupPolicyElement> elements) {
		return elements.stream().map(BackupPolicyElement::getPolicygroupName).collect(Collectors.toList());
	}
}
