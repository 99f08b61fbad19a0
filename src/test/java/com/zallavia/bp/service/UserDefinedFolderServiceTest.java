/*
 * Checks UserDefinedFolderService against a seeded cloud 1. Folders saved through the service are
 * skipped when they repeat an earlier entry or one of the policy's own folders, ignoring case.
 * They are read back as lists and as the BluSync portal summary, and then deleted.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.UserDefinedFolderElement;
import com.zallavia.pcbd.dao.BackupFoldersDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pc.controller.bp.UserDefinedFolderController;
import com.zallavia.pcbd.domain.*;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UserDefinedFolderServiceTest extends MongoTestBase {

	@Resource private UserDefinedFolderService userDefinedFolderService;
	@Resource private BackupFoldersDao backupFoldersDao;
	@Resource private ExcludedFoldersDao excludedFoldersDao;
	@Resource private InclusionFilterDao inclusionFilterDao;
	@Resource private BackupPolicyDao backupPolicyDao;
	@Resource private UserDao userDao;
	@Resource private CloudMongoTemplates cloudMongoTemplates;

	/** User u1 on device d1 with policy p (default folder C:\Docs, excluded C:\Temp, pdf filter); device d2 has no user. */
	@BeforeEach
	void seed() {
		// The folder, excluded folder and filter are saved through their own DAOs before the
		// policy that refers to them.
		BackupPolicy policy = new BackupPolicy();
		policy.setPolicyName("p");
		policy.setMaxFileSize("100");
		policy.setFilterType("include");
		BackupFolders docs = new BackupFolders();
		docs.setFolderPath("C:\\Docs");
		backupFoldersDao.saveBackupFolders(1, "", docs);
		policy.getBackupFolders().add(docs);
		ExcludedFolders temp = new ExcludedFolders();
		temp.setFolderPath("C:\\Temp");
		excludedFoldersDao.saveExcludedFolders(1, temp);
		policy.setExcludedFolders(List.of(temp));
		InclusionFilter pdf = new InclusionFilter();
		pdf.setExtensionName("pdf");
		inclusionFilterDao.saveInclusionFilter(1, "", pdf);
		policy.getInclusionFilter().add(pdf);
		backupPolicyDao.saveBackupPolicy(1, "", policy);
		User user = new User();
		user.setUserName("u1");
		user.setPolicyName("p");
		userDao.saveUser(1, "", user);
		for (String uuid : List.of("d1", "d2")) {
			Device device = new Device();
			device.setDeviceUUID(uuid);
			device.setOsType("windows");
			// Only d1 belongs to u1, and d2's missing user drives the refusal test.
			device.setUserName(uuid.equals("d1") ? "u1" : null);
			cloudMongoTemplates.forCloud(1).save(device);
		}
	}

	/**
	 * Fixes the user u1 and the cloud name "c", so each call differs only in path, type and
	 * device.
	 */
	private void save(String path, String type, String deviceUUID) {
		UserDefinedFolderElement element = new UserDefinedFolderElement();
		element.setFolderPath(path);
		element.setDeviceUUID(deviceUUID);
		element.setUserName("u1");
		element.setFolderType(type);
		userDefinedFolderService.saveUserDefinedFolders(1, "c", element);
	}

	@Test
	void foldersAreSavedOnceOutsideThePolicyDefaultsLoadedAndDeleted() {
		// Only the first and fourth saves are kept. The second repeats the first in another case.
		// "c:\docs" matches the policy folder C:\Docs, and "C:\TEMP" matches the excluded C:\Temp.
		save("C:\\Users\\Me\\Music", "INCLUSION", "d1");
		save("c:\\users\\me\\MUSIC", "INCLUSION", "d1");
		save("c:\\docs", "INCLUSION", "d1");
		save("C:\\Users\\Me\\Tmp", "EXCLUSION", "d1");
		save("C:\\TEMP", "EXCLUSION", "d1");

		// Stored paths come back lower-cased, listed inclusion first and then exclusion.
		assertEquals(List.of("c:\\users\\me\\music INCLUSION", "c:\\users\\me\\tmp EXCLUSION"),
				userDefinedFolderService.getAllUserDefinedFolders(1, "c", "d1", "u1").stream()
						.map(f -> f.getFolderPath() + " " + f.getFolderType()).collect(Collectors.toList()));
		// Only the Music folder is an inclusion.
		assertEquals(1, userDefinedFolderService.getAllUserDefinedInclusionFolders(1, "c", "d1", "u1").size());
		BluSyncPortalBackupPolicyElement info = userDefinedFolderService.getBluSyncPortalBackupPolicy(1, "c", "d1");
		// Max size, filter type and file types are read from policy p of the device's user.
		assertEquals("100 include pdf", info.getMaxSizeAllowed() + " " + info.getFilterType() + " " + info.getFileTypes());
		// formatFileSize takes megabytes: 100 gives "100.00 MB" and 2048 gives 2048 / 1024 = "2.00
		// GB".
		assertEquals("100.00 MB 2.00 GB", UserDefinedFolderController.formatFileSize(100) + " "
				+ UserDefinedFolderController.formatFileSize(2048));
		// Policy folders keep their stored case, while user folders are lower-cased.
		assertEquals(List.of("C:\\Docs"), info.getDefaultFolders());
		assertEquals(List.of("c:\\users\\me\\music"), info.getUserDefinedFolders());
		assertEquals(List.of("c:\\users\\me\\tmp"), info.getUserExcludedFolders());

		// Delete matches the path regardless of case: the mixed-case Music path removes the stored
		// lower-case entry.
		userDefinedFolderService.deleteUserDefinedFolder(1, "c", "C:\\Users\\Me\\Music", "d1", "u1", "INCLUSION");
		userDefinedFolderService.deleteUserDefinedFolder(1, "c", "c:\\users\\me\\tmp", "d1", "u1", "EXCLUSION");
		info = userDefinedFolderService.getBluSyncPortalBackupPolicy(1, "c", "d1");
		assertTrue(info.getUserDefinedFolders().isEmpty() && info.getUserExcludedFolders().isEmpty());
	}

	@Test
	void aDeviceWithoutUserIsRefusedWith204() {
		// Both saving a folder and reading the portal policy for d2 fail with status 204.
		assertEquals(204, assertThrows(BaseException.class, () -> save("C:\\x", "INCLUSION", "d2")).getErrorStatus());
		assertEquals(204, assertThrows(BaseException.class,
				() -> userDefinedFolderService.getBluSyncPortalBackupPolicy(1, "c", "d2")).getErrorStatus());
	}
}
