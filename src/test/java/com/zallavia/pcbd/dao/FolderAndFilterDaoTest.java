/*
 * Checks the folder, filter, schedule, callout script and throttling DAOs in cloud 1, mostly with
 * cloud name "". Saving through a DAO sets the id on the object passed in, and later assertions
 * compare against that id.
 */
package com.zallavia.pcbd.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.*;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class FolderAndFilterDaoTest extends MongoTestBase {

	@Resource private CloudMongoTemplates cloudMongoTemplates;
	@Resource private BackupFoldersDao backupFoldersDao;
	@Resource private UserDefinedFoldersDao userDefinedFoldersDao;
	@Resource private InclusionFilterDao inclusionFilterDao;
	@Resource private SchedulesDao schedulesDao;
	@Resource private NetworkThrottlingDao networkThrottlingDao;
	@Resource private CalloutScriptDao calloutScriptDao;

	/**
	 * Saves a backup folder in cloud 1 and returns the same object, which now holds its id.
	 */
	private BackupFolders folder(String path) {
		BackupFolders folder = new BackupFolders();
		folder.setFolderPath(path);
		backupFoldersDao.saveBackupFolders(1, "", folder);
		return folder;
	}

	@Test
	void folderInsertGivesIdAndLookupIsExactAndPerCloud() {
		BackupFolders folder = folder("C:\\Docs");
		assertNotNull(folder.getId());
		assertEquals(folder.getId(), backupFoldersDao.getBackupFolders(1, null, "C:\\Docs").getId());
		// Lookup by path is exact, so a change of case misses; user-defined folder deletes, tested
		// below, ignore case.
		assertNull(backupFoldersDao.getBackupFolders(1, null, "c:\\docs"));
		assertNull(backupFoldersDao.getBackupFolders(2, null, "C:\\Docs"));
	}

	@Test
	void folderDeleteKeepsFoldersStillReferencedByAPolicy() {
		// backup is referenced by a backup policy, mail by an Office policy's mail folders, and
		// unused by nothing.
		BackupFolders backup = folder("/a"), mail = folder("/b"), unused = folder("/c");
		BackupPolicy policy = new BackupPolicy();
		policy.getBackupFolders().add(backup);
		OfficeBackupPolicy office = new OfficeBackupPolicy();
		office.getMailBackupFolders().add(mail);
		cloudMongoTemplates.forCloud(1).save(policy);
		cloudMongoTemplates.forCloud(1).save(office);

		// All three ids are passed, but only the folder no policy refers to is deleted.
		backupFoldersDao.deleteBackupFoldersForPolicyId(1, "", Arrays.asList(backup.getId(), mail.getId(), unused.getId()));

		assertNotNull(backupFoldersDao.getBackupFolders(1, "", "/a"));
		assertNotNull(backupFoldersDao.getBackupFolders(1, "", "/b"));
		assertNull(backupFoldersDao.getBackupFolders(1, "", "/c"));
	}

	@Test
	void schedulesByNamesDropUnknownNamesAndNullGivesEmpty() {
		Schedule schedule = new Schedule();
		schedule.setScheduleName("nightly");
		cloudMongoTemplates.forCloud(1).insert(schedule);

		// Unknown names are skipped, not returned as null.
		List<Schedule> found = schedulesDao.getSchedules(1, "", Arrays.asList("nightly", "unknown"));
		assertEquals(Arrays.asList("nightly"), found.stream().map(Schedule::getScheduleName).collect(Collectors.toList()));
		// A null list of names gives an empty list.
		assertTrue(schedulesDao.getSchedules(1, "", null).isEmpty());
	}

	@Test
	void calloutScriptMatchesNameAndArgs() {
		// Both scripts are named "pre" and differ only in their arguments.
		CalloutScript withArgs = script(Arrays.asList("a", "b")), noArgs = script(null);

		// Null arguments match the script saved without any, and ["a"] matches neither script, so
		// the whole argument list must match.
		assertEquals(noArgs.getId(), calloutScriptDao.getCalloutScript(1, "", "pre", null).getId());
		assertEquals(withArgs.getId(), calloutScriptDao.getCalloutScript(1, "", "pre", Arrays.asList("a", "b")).getId());
		assertNull(calloutScriptDao.getCalloutScript(1, "", "pre", Arrays.asList("a")));
	}

	private CalloutScript script(List<String> args) {
		CalloutScript script = new CalloutScript();
		script.setScriptName("pre");
		script.setScriptArgs(args);
		calloutScriptDao.saveCalloutScript(1, "", script);
		return script;
	}

	@Test
	void removeInclusionFilterTellsWhetherOneWasDeleted() {
		InclusionFilter filter = new InclusionFilter();
		filter.setFilterName("docs");
		inclusionFilterDao.saveInclusionFilter(1, "", filter);

		// Cloud 2 has no such filter, so the call returns false; in cloud 1 it returns true and
		// the filter is gone.
		assertFalse(inclusionFilterDao.removeInclusionFilter(2, "docs"));
		assertTrue(inclusionFilterDao.removeInclusionFilter(1, "docs"));
		assertNull(inclusionFilterDao.getInclusionFilter(1, "", "docs"));
	}

	@Test
	void throttlingsOfAGatewayAndByType() {
		throttling("pg1", "upload");
		NetworkThrottling download = throttling("pg1", "download");
		throttling("pg2", "upload");

		// Only pg1's two throttlings are counted, and the type filter narrows them to the download
		// one.
		assertEquals(2, networkThrottlingDao.getNetworkThrottlingsForPG(1, "", "pg1").size());
		List<NetworkThrottling> byType = networkThrottlingDao.getNetworkThrottlingsByType(1, "", "pg1", "download");
		assertEquals(1, byType.size());
		assertEquals(download.getId(), byType.get(0).getId());
	}

	private NetworkThrottling throttling(String gateway, String type) {
		NetworkThrottling throttling = new NetworkThrottling();
		throttling.setPrivacyGatewayName(gateway);
		throttling.setThrottleType(type);
		networkThrottlingDao.saveNetworkThrottling(1, "", throttling);
		return throttling;
	}

	@Test
	void userDefinedFolderDeleteIgnoresPathCase() {
		// The same path is stored once as an inclusion and once as an exclusion for dev1 and ann.
		userDefinedFoldersDao.saveUserDefinedFolders(1, "", userFolder("c:\\work", "INCLUSION"));
		userDefinedFoldersDao.saveUserDefinedFolders(1, "", userFolder("c:\\work", "EXCLUSION"));

		// The upper-case path still matches the stored lower-case one, and the type limits the
		// delete to the inclusion.
		userDefinedFoldersDao.deleteUserDefinedFolder(1, "", "C:\\Work", "dev1", "ann", "INCLUSION");

		assertTrue(userDefinedFoldersDao.getAllUserDefinedInclusionFolders(1, "", "dev1", "ann").isEmpty());
		assertEquals(1, userDefinedFoldersDao.getAllUserDefinedExclusionFolders(1, "", "dev1", "ann").size());
	}

	/**
	 * Only builds the folder; the caller saves it.
	 */
	private UserDefinedFolders userFolder(String path, String type) {
		UserDefinedFolders folder = new UserDefinedFolders();
		folder.setFolderPath(path);
		folder.setDeviceUUID("dev1");
		folder.setUserName("ann");
		folder.setFolderType(type);
		return folder;
	}
}
