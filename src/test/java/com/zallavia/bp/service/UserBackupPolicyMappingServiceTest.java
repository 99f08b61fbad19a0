/*
 * Checks UserBackupPolicyMappingService in cloud 1, which is seeded with backup policy P, sync
 * policy S and Office policy O. The first test writes mappings through the single saves and the
 * bulk updates. It then reads back the users, ann's device overview and the failure workbook
 * written under the mount point. The second test covers the lookup, listing, paging and count
 * methods. Before each test the paracloud.mount.point property is pointed at a fresh temporary
 * directory, and after each test it is cleared.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.DeviceBackupElement;
import com.zallavia.paracloud.element.bp.UserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.sp.service.SyncPolicyService;
import com.zallavia.test.PolicyTestBase;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserBackupPolicyMappingServiceTest extends PolicyTestBase {

	@Resource
	private UserBackupPolicyMappingService mappingService;
	@Resource
	private BackupPolicyService backupPolicyService;
	@Resource
	private SyncPolicyService syncPolicyService;
	@Resource
	private OfficeBackupPolicyService officeService;

	/**
	 * JUnit gives each test its own directory, and this becomes the mount point that report paths
	 * are resolved against.
	 */
	@TempDir
	Path mountPoint;

	@BeforeEach
	void policiesAndMountPoint() {
		// Set before any service call, so the workbook written by the first test lands inside this
		// test's directory.
		System.setProperty("paracloud.mount.point", mountPoint.toString());
		// The mapping calls below refer to these policies only by name, so all three must exist
		// first.
		backupPolicyService.saveBackupPolicy(1, "", backupElement("P"), "admin");
		syncPolicyService.saveSyncPolicy(1, "", syncElement("S"), "admin");
		officeService.saveBackupPolicy(1, "", officeElement("O"), "admin");
	}

	@AfterEach
	void clearMountPoint() {
		// Cleared so that no later test resolves reports against a directory JUnit has already
		// deleted.
		System.clearProperty("paracloud.mount.point");
	}

	@Test
	void mapsUsersAndTheirDevicesToPoliciesAndReportsTheUnknownUsersInAnExcelFile() throws Exception {
		user("ann", u -> { });
		user("bob", u -> { });
		DeviceBackupOverView overview = new DeviceBackupOverView();
		overview.setUserName("ann");
		// Ann's overview row lets the test check that mapping a user also updates that user's
		// device.
		save(overview);
		DeviceBackupElement annToP = new DeviceBackupElement();
		annToP.setUserName("ann");
		annToP.setBackupPolicyName("P");
		mappingService.saveUserBackupPolicyMapping(1, "", annToP);
		// The bulk update returns the names it could not find: bob exists and is mapped to P,
		// while ghost is unknown and comes back.
		assertEquals("ghost", mappingService.updateUserPolicys(1, List.of("bob", "ghost"), "P", "admin", "backupPolicy", 0));
		// An empty user list gives an empty string, not null.
		assertEquals("", mappingService.updateUserPolicys(1, List.of(), "P", "admin", "backupPolicy", 0));
		mappingService.saveUserPolicyMapping(1, "", "ann", "S", "admin", "syncPolicy", 0);
		// The Office bulk update reports unknown users in the same way: ann gets O and ghost is
		// returned.
		assertEquals("ghost", mappingService.updateUserODBPolicys(1, List.of("ann", "ghost"), "O", "admin",
				"o365BackupPolicy", 0));
		mappingService.saveODBUserPolicyMapping(1, "bob", "O", "admin", "o365BackupPolicy", 0);

		User ann = userDao.getUserByName(1, "ann");
		User bob = userDao.getUserByName(1, "bob");
		// Ann keeps all three names, so each policy type writes its own field and leaves the
		// others untouched.
		assertEquals(List.of("P", "S", "O"), List.of(ann.getPolicyName(), ann.getSyncPolicyName(), ann.getOdbPolicyName()));
		assertEquals(List.of("P", "O"), List.of(bob.getPolicyName(), bob.getOdbPolicyName()));
		// Only one overview was saved, so index 0 is ann's.
		DeviceBackupOverView device = templates.forCloud(1).findAll(DeviceBackupOverView.class).get(0);
		assertEquals(List.of("P", "O"), List.of(device.getPolicyName(), device.getOdbPolicyName()));
		// The unknown users end up in this file; row 0 is skipped, so the first name is read from
		// row 1, cell 0.
		File report = mountPoint.resolve("reports/Users_Policy_Mapping_Fail.xlsx").toFile();
		try (XSSFWorkbook workbook = new XSSFWorkbook(report)) {
			assertEquals("ghost", workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
		}
	}

	@Test
	void mappingChecksTheUsersMappingsEditElementsAndTotals() {
		user("ann", u -> { u.setBackupEnabled(true); u.setSyncEnabled(true); });
		user("bob", u -> u.setOnedriveBkpEnabled(true));
		user("cid", u -> { });
		// Afterwards ann has backup P and sync S, bob has only Office O and cid has nothing, so
		// each total below is 1.
		mappingService.updateUserPolicys(1, List.of("ann"), "P", "admin", "backupPolicy", 0);
		mappingService.updateUserPolicys(1, List.of("ann"), "S", "admin", "syncPolicy", 0);
		mappingService.updateUserODBPolicys(1, List.of("bob"), "O", "admin", "o365BackupPolicy", 0);

		assertTrue(mappingService.isUserPolicyMapped(1, "", "ann", "backupPolicy"));
		assertTrue(mappingService.isUserPolicyMapped(1, "", "ann", "syncPolicy"));
		assertFalse(mappingService.isUserPolicyMapped(1, "", "bob", "backupPolicy"));
		// With timestamp 0, ann, who has a backup policy, counts as modified, and bob, who has
		// none, does not.
		assertTrue(mappingService.isPolicyModified(1, "", "ann", 0L));
		assertFalse(mappingService.isPolicyModified(1, "", "bob", 0L));
		// The full load lists every user of the cloud in name order, with a null policy name where
		// none is set.
		assertEquals(List.of("ann:P", "bob:null", "cid:null"),
				backupNames(mappingService.loadAllUserBackupPolicyMappingElements(1, "", "backupPolicy")));
		// The paged list holds only ann, the single user with a backup policy.
		assertEquals(List.of("ann:P"), backupNames(mappingService.getPolicyElements(1, 0, 10, "backupPolicy", null)
				.getUserBackupPolicyMappingElements()));
		assertEquals("S", mappingService.getBackupPolicyElements(1, List.of("ann"), "syncPolicy", null)
				.getUserBackupPolicyMappingElements().get(0).getSyncPolicyName());
		// An empty list of user names gives an empty element list.
		assertTrue(mappingService.getBackupPolicyElements(1, List.of(), "backupPolicy", null)
				.getUserBackupPolicyMappingElements().isEmpty());
		assertEquals("O", mappingService.getODBPolicyElements(1, 0, 10, null).getUserBackupPolicyMappingElements()
				.get(0).getOdbPolicyName());
		Cloud cloud = new Cloud();
		cloud.setCloudId(1);
		assertEquals(1, mappingService.getTotalMapping(cloud, "backupPolicy"));
		assertEquals(1, mappingService.getTotalMapping(cloud, "syncPolicy"));
		// "OFFICE_POLICY" selects the Office count; the next check shows cloud 2 counts nothing.
		assertEquals(1, mappingService.getTotalMapping(cloud, "OFFICE_POLICY"));
		cloud.setCloudId(2);
		assertEquals(0, mappingService.getTotalMapping(cloud, "syncPolicy"));
	}

	/**
	 * Turns each element into user:policy so that order and nulls are checked in one comparison; a
	 * null name prints as "null".
	 */
	private static List<String> backupNames(List<UserBackupPolicyMappingElement> elements) {
		return elements.stream().map(e -> e.getUserName() + ":" + e.getBackupPolicyName()).collect(Collectors.toList());
	}
}
