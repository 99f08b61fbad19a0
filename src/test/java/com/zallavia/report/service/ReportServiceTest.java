/*
 * Checks the lists, counts and figures ReportService derives from raw records seeded through
 * ReportRecords. The areas covered are history filtered by policy, user and date window; each
 * device's latest run; devices lacking a completed backup; cloud and summary figures; storage
 * sums; notification lists; schedules; and restore progress. Paged queries here hold ten records a
 * page: page number, pageNo or skipValue 1 selects the second page, while -1 returns the first.
 * Tests that need records inside a look-back period place them relative to
 * System.currentTimeMillis; the others use fixed days counted from JAN1.
 */
package com.zallavia.report.service;

import static com.zallavia.pcbd.dao.ReportDao.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.paracloud.element.*;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

class ReportServiceTest extends ReportRecords {

	@Resource
	private ReportService reportService;

	/**
	 * Uses a fixed order (users, devices, successful and failed backups, storage), so one List.of
	 * comparison checks all five figures.
	 */
	private static List<Long> figures(CloudOverviewElement o) {
		return List.of(o.getNoOfUsersProtected(), o.getNoOfDevicesProtected(), o.getNoOfSuccessfulBackups(),
				o.getNoOfFailedBackups(), o.getStorageUsed());
	}

	private static ReportSchedulerElement scheduler(String id, String name, String displayName) {
		ReportSchedulerElement scheduler = new ReportSchedulerElement();
		scheduler.setId(id);
		scheduler.setSchedulerName(name);
		scheduler.setDisplayName(displayName);
		return scheduler;
	}

	@Test
	void backupHistoryIsFilteredByPolicyAndWindowAndLastBackupKeepsEachDevicesLatestRun() {
		fleet();
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", JAN1));
		put(BACKUP_BATCHES, on("ann-pc", "status", FAILED, "startTime", JAN1 + 2 * DAY));
		put(BACKUP_BATCHES, on("bob-srv", "status", COMPLETED, "startTime", JAN1 + DAY));
		// Policy P keeps ann-pc's two runs, latest first.
		assertEquals(List.of(FAILED, COMPLETED), values(
				reportService.getBackupHistoryElement(cloud(), query(null, null, null, "P")), BackupHistoryElement::getStatus));
		// The end date may be given in milliseconds. JAN1 + DAY is exactly Jan 2 00:00, and
		// bob-srv's run at that instant is kept, so the end bound is inclusive.
		assertEquals(List.of("bob-srv"), values(reportService.getBackupHistoryElement(cloud(),
				query(null, "2024-01-02", String.valueOf(JAN1 + DAY))), BackupHistoryElement::getDeviceName));
		// Each device's latest run wins whatever its status: ann-pc's Jan 3 failure, not its Jan 1
		// success. ann-od has no runs and is absent.
		assertEquals(List.of("ann-pc:FAILED", "bob-srv:COMPLETED"), values(
				reportService.getLastBackupReport(C, "", null, null), b -> b.getDeviceName() + ":" + b.getStatus()));
		assertEquals(List.of("bob-srv"),
				values(reportService.getLastBackupReport(C, "", "bob", null), BackupHistoryElement::getDeviceName));
	}

	@Test
	void devicesWithoutACompletedBackupInTheWindowAreListedAndCounted() {
		fleet();
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", JAN1));
		put(BACKUP_BATCHES, on("bob-srv", "status", FAILED, "startTime", JAN1));
		// ann-od's completed run falls the day before the window, so it counts as without backup.
		// bob-srv only failed, and ann-pc completed on Jan 1 and is excluded.
		put(BACKUP_BATCHES, on("ann-od", "status", COMPLETED, "startTime", JAN1 - DAY));
		ReportQueryElement fromJan1 = query(null, "2024-01-01", null);
		assertEquals(List.of("ann-od", "bob-srv"),
				values(reportService.getNoBackup(cloud(), "", fromJan1), BackupHistoryElement::getDeviceName));
		assertEquals(2, reportService.getNoBackupTotalCount(cloud(), fromJan1));
		// Policy Q narrows both the list and the count to bob's device.
		ReportQueryElement bobs = query(null, "2024-01-01", null, "Q");
		assertEquals(List.of("bob-srv"),
				values(reportService.getNoBackup(cloud(), "", bobs), BackupHistoryElement::getDeviceName));
		assertEquals(1, reportService.getNoBackupTotalCount(cloud(), bobs));
	}

	@Test
	void cloudOverviewsCountUsersDevicesBackupsAndStorageOfTheirDevices() {
		fleet();
		// Times count back from now so that the 7-day summary below takes the one-day-old runs and
		// drops the ten-day-old ones.
		long now = System.currentTimeMillis();
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", now - DAY, "size", 100L));
		put(BACKUP_BATCHES, on("ann-pc", "status", FAILED, "startTime", now - 10 * DAY));
		put(BACKUP_BATCHES, on("bob-srv", "status", COMPLETED, "startTime", now - 10 * DAY, "size", 50L));
		put(BACKUP_BATCHES, on("ann-od", "status", COMPLETED, "startTime", now - DAY, "size", 30L));
		// users, devices, successful and failed backups, storage
		assertEquals(List.of(2L, 2L, 2L, 1L, 150L), figures(reportService.getCloudOverviewElement(cloud(), "")));
		// The plain overview left ann-od out: ann-pc and bob-srv, 2 successes, ann's one failure,
		// and 100 + 50 = 150 with no time limit. The size overview adds ann-od, giving 3 devices,
		// 3 successes and 180.
		assertEquals(List.of(2L, 3L, 3L, 1L, 180L), figures(reportService.getCloudOverviewElementForSize(C, "")));
		// Only bob-srv, the device with a server osType, is counted: 1 user, 1 device, 50.
		assertEquals(List.of(1L, 1L, 1L, 0L, 50L), figures(reportService.getCloudOverviewElementForServerBackup(C, "")));
		// Only ann-od, the OneDrive device, is counted, with its 30.
		assertEquals(List.of(1L, 1L, 1L, 0L, 30L), figures(reportService.getOdbCloudOverviewElement(cloud(), "")));
		ReportQueryElement lastWeekOfP = query(null, null, null, "P");
		lastWeekOfP.setNoOfDays(7);
		// For seven days of P, ann-pc and ann-od each succeeded a day ago (100 + 30 = 130).
		// ann-pc's failure ten days ago is outside, so there are 0 failures.
		assertEquals(List.of(1L, 2L, 2L, 0L, 130L), figures(reportService.getBackupSummary(cloud(), lastWeekOfP)));
	}

	@Test
	void storageSumsTheCompletedBackupsOfEachDeviceOnePageAtATime() {
		fleet();
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", JAN1, "size", 100L));
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", JAN1 + DAY, "size", 20L));
		put(BACKUP_BATCHES, on("ann-pc", "status", FAILED, "startTime", JAN1 + DAY, "size", 5L));
		put(BACKUP_BATCHES, on("bob-srv", "status", COMPLETED, "startTime", JAN1, "size", 50L));
		// ann-pc sums only its completed runs, 100 + 20 = 120, skipping the failed 5. ann-od has
		// no runs yet still gets a row with 0.
		assertEquals(List.of("ann-od:0", "ann-pc:120"), values(reportService.getStorageInfoElements(C, "", "ann", null, -1),
				s -> s.getDeviceName() + ":" + s.getStorageUsed()));
		assertEquals(List.of(50L), values(reportService.getStorageInfoElements(C, "", null, "bob-srv", 0),
				StorageInfoElement::getStorageUsed));
		// Page 0 holds all 3 devices and page 1 is empty.
		assertEquals(3, reportService.getStorageInfoElements(C, "", null, null, 0).size());
		assertTrue(reportService.getStorageInfoElements(C, "", null, null, 1).isEmpty());
	}

	@Test
	void userAndDeviceHistoryComeLatestFirstOnePageAtATime() {
		for (int i = 0; i < 11; i++) {
			// Eleven history entries one millisecond apart exceed a ten-entry page by one.
			put(USER_DEVICE_HISTORY, on("ann-pc", "action", "backup", "timestamp", JAN1 + i));
		}
		put(USER_DEVICE_HISTORY, on("bob-pc", "action", "mapped", "timestamp", JAN1));
		// Page -1 returns the first page, like 0: ten entries with the latest (JAN1 + 10) first.
		// Page 1 holds only the oldest entry.
		List<UserDeviceHistoryElement> first = reportService.getUserHistoryElement(C, "", "ann", -1);
		assertEquals(10, first.size());
		assertEquals(JAN1 + 10, first.get(0).getTimestamp());
		assertEquals(List.of(JAN1),
				values(reportService.getUserHistoryElement(C, "", "ann", 1), UserDeviceHistoryElement::getTimestamp));
		assertEquals(List.of("mapped"),
				values(reportService.getDeviceHistoryElement(C, "", "bob-pc", 0), UserDeviceHistoryElement::getAction));
	}

	@Test
	void restoreHistoryIsFilteredWholeForTheReportAndPagedBySkipValue() {
		fleet();
		put(RESTORE_HISTORY, on("ann-pc", "status", COMPLETED, "startTime", JAN1));
		put(RESTORE_HISTORY, on("ann-pc", "status", FAILED, "startTime", JAN1 + DAY));
		put(RESTORE_HISTORY, on("bob-srv", "status", COMPLETED, "startTime", JAN1 + 2 * DAY));
		// The report form is unpaged and filtered by P, giving ann-pc's two restores, latest
		// first.
		assertEquals(List.of(FAILED, COMPLETED), values(reportService.getRestoreHistoryElementForReport(cloud(),
				query(null, null, null, "P")), RestoreHistoryElement::getStatus));
		// Jan 2 to Jan 3 keeps bob's Jan 3 restore and ann's Jan 2 failure, latest first.
		// skipValue 1 then asks for a second page, which is empty with only two records.
		ReportQueryElement jan2to3 = query(null, "2024-01-02", "2024-01-03");
		assertEquals(List.of("bob-srv", "ann-pc"),
				values(reportService.getRestoreHistoryElement(cloud(), jan2to3), RestoreHistoryElement::getDeviceName));
		jan2to3.setSkipValue(1);
		assertTrue(reportService.getRestoreHistoryElement(cloud(), jan2to3).isEmpty());
	}

	@Test
	void notificationsListDelayedRunningAndFailedBackupsEachInItsList() {
		fleet();
		long now = System.currentTimeMillis();
		put(NOTIFICATION_HISTORY, on("ann-pc", "status", FAILED, "startTime", JAN1));
		put(NOTIFICATION_HISTORY, on("bob-srv", "status", FAILED, "startTime", now - DAY));
		put(NOTIFICATION_HISTORY, on("bob-srv", "status", FAILED, "startTime", now - 10 * DAY));
		put(NOTIFICATION_HISTORY, on("ann-pc", "status", DELAYED, "startTime", JAN1));
		put(BACKUP_BATCHES, on("ann-pc", "status", RUNNING, "startTime", JAN1));
		put(BACKUP_BATCHES, on("bob-srv", "status", RUNNING, "startTime", JAN1));
		// For ann on Jan 1, only the delayed notification lands in the delayed list; her Jan 1
		// failure is not put in this element's failed list.
		NotificationElementList delayed = reportService.getLongBkpNotificationHistoryElement(C, "", "2024-01-01",
				"2024-01-01", "ann", null, -1);
		assertEquals(1, delayed.getDelayedNotificationHistoryElements().size());
		assertTrue(delayed.getNotificationHistoryElementList().isEmpty());
		// The current list holds running batches only, filtered here to bob.
		assertEquals(List.of("bob-srv"), values(reportService.getCurrentBkpNotificationHistoryElement(C, "", null, null,
				"bob", null, -1).getCurrentBatchElements(), NotificationHistoryElement::getDeviceName));
		// Policy Q counts both of bob's failures regardless of age.
		assertEquals(2, reportService.getFailedNotificationHistoryElement(cloud(), query(null, null, null, "Q"))
				.getNotificationHistoryElementList().size());
		// This overload keeps only the failure from a day ago, leaving out the ten-day-old one and
		// the January one.
		assertEquals(1, reportService.getFailedNotificationHistoryElement(C, "").size());
		// The report form without filters takes all three failures and leaves out the delayed
		// notification.
		assertEquals(3, reportService.getFailedNotificationHistoryElementForReport(cloud(), query(null, null, null))
				.getNotificationHistoryElementList().size());
	}

	@Test
	void runningBackupsAndRestoresArePagedByPageNoAndCounted() {
		for (int i = 0; i < 11; i++) {
			put(BACKUP_BATCHES, on("ann-pc", "status", RUNNING, "startTime", JAN1 + i, "backupType", "BACKUP"));
		}
		put(BACKUP_BATCHES, on("bob-srv", "status", RUNNING, "startTime", JAN1, "backupType", "SERVER"));
		put(BACKUP_BATCHES, on("bob-srv", "status", COMPLETED, "startTime", JAN1, "backupType", "SERVER"));
		ReportQueryElement second = new ReportQueryElement();
		// pageNo 1 is the second page: of 12 running batches, 10 fill page 0 and 2 remain.
		second.setPageNo(1);
		assertEquals(2, reportService.getCurrentBkpNotificationHistoryElement(C, second, null, null)
				.getCurrentBatchElements().size());
		// The count covers running batches on every page; bob's completed batch is excluded.
		assertEquals(12, reportService.getAllBackupBatchCountForStatus(C, second));
		// BOB still matches bob, so the user filter ignores case.
		assertEquals(List.of("bob-srv"), values(reportService.getCurrentBkpNotificationHistoryElement(C, second, "BOB",
				null).getCurrentBatchElements(), NotificationHistoryElement::getDeviceName));
		// A backup type of SERVER keeps bob's one running batch.
		assertEquals(1, reportService.getCurrentBkpNotificationHistoryElement(C, new ReportQueryElement(), null, "SERVER")
				.getCurrentBatchElements().size());
		put(RESTORE_HISTORY, on("ann-pc", "status", RUNNING, "startTime", JAN1));
		put(RESTORE_HISTORY, on("bob-srv", "status", RUNNING, "startTime", JAN1));
		put(RESTORE_HISTORY, on("bob-srv", "status", COMPLETED, "startTime", JAN1));
		// Two running restores fit on page 0, leaving page 1 empty while the count stays 2.
		assertEquals(2, reportService.getCurrentRestoreNotificationHistoryElement(C, new ReportQueryElement())
				.getCurrentBatchElements().size());
		assertTrue(reportService.getCurrentRestoreNotificationHistoryElement(C, second).getCurrentBatchElements()
				.isEmpty());
		assertEquals(2, reportService.getAllRestoreCountForStatus(C, second));
	}

	@Test
	void dailyOverviewIsPagedBySkipValueLatestDayFirstAndCounted() {
		for (int i = 0; i < 12; i++) {
			put(DAILY_BACKUP_OVERVIEW, on("ann-pc", "backupDate", JAN1 + i * DAY, "size", 10L));
		}
		put(DAILY_BACKUP_OVERVIEW, on("bob-pc", "backupDate", JAN1));
		ReportQueryElement anns = query("ann", null, null);
		// skipValue -1 returns the first page: ten of ann's twelve days, with Jan 12 (JAN1 + 11 *
		// DAY) first.
		anns.setSkipValue(-1);
		List<DailyUserBackupOverViewElement> first = reportService.getDailyUserBackupOverview(cloud(), anns);
		assertEquals(10, first.size());
		assertEquals(JAN1 + 11 * DAY, first.get(0).getBackupDate());
		anns.setSkipValue(1);
		assertEquals(2, reportService.getDailyUserBackupOverview(cloud(), anns).size());
		// The count ignores skipValue and gives all 12 of ann's days.
		assertEquals(12, reportService.getCountStorageUtilizeReport(cloud(), anns));
		ReportQueryElement firstDay = query(null, "2024-01-01", "2024-01-01");
		// A one-day window spans users: ann's and bob's Jan 1 records, with a count of 2.
		assertEquals(List.of("ann", "bob"), values(reportService.getDailyUserBackupOverview(cloud(), firstDay),
				DailyUserBackupOverViewElement::getUserName));
		assertEquals(2, reportService.getCountStorageUtilizeReport(cloud(), firstDay));
	}

	@Test
	void migratedUsersComeLatestFirstOnePageAtATime() {
		for (int i = 0; i < 12; i++) {
			put(MIGRATED_USERS, "userName", "user" + i, "oldUserName", "old" + i, "migratedTime", JAN1 + i);
		}
		// The latest migration comes first, so page 0 starts at user11 and page 1 holds the last
		// two, user1 and user0.
		assertEquals("user11", reportService.getAllMigratedUsers(C, 0).get(0).getUserName());
		assertEquals(List.of("user1", "user0"),
				values(reportService.getAllMigratedUsers(C, 1), UserMigratedElement::getUserName));
		assertEquals(12, reportService.countAllMigratedUsers(C));
	}

	@Test
	void backupOverviewIsPagedUnlessAllAndLeavesOffice365OutUnlessAsked() {
		fleet();
		put(BACKUP_OVERVIEW, on("ann-pc", "backupType", "BACKUP", "overviewJobTime", "5"));
		put(BACKUP_OVERVIEW, on("ann-od", "backupType", "ONEDRIVE", "overviewJobTime", "5"));
		put(BACKUP_OVERVIEW, on("bob-srv", "backupType", "BACKUP", "overviewJobTime", "5"));
		// This per-user form lists ann's OneDrive device too, ordered by device name.
		assertEquals(List.of("ann-od", "ann-pc"), values(reportService.getAllBackupOverviewElements(C, "", "ann", -1),
				BackupOverviewElement::getDeviceName));
		// Page 0 without the all flag holds all three records, and overviewJobTime comes through
		// as stored.
		List<BackupOverviewElement> page = reportService.getAllBackupOverviewElements(cloud(), 0, false);
		assertEquals(3, page.size());
		assertEquals("5", page.get(0).getOverviewJobTime());
		assertTrue(reportService.getAllBackupOverviewElements(cloud(), 1, false).isEmpty());
		// The true flag returns every record whatever the page, so page 1 is not empty.
		assertEquals(3, reportService.getAllBackupOverviewElements(cloud(), 1, true).size());
		// For P, the false flag leaves out ann-od, the OneDrive device; the query form with true
		// keeps it.
		assertEquals(List.of("ann-pc"), values(reportService.getAllBackupOverviewElementsByNewQuery(cloud(),
				query(null, null, null, "P"), false), BackupOverviewElement::getDeviceName));
		assertEquals(List.of("ann-od", "ann-pc"), values(reportService.getAllBackupOverviewElementsByQuery(cloud(),
				query(null, null, null, "P"), true, 0), BackupOverviewElement::getDeviceName));
	}

	@Test
	void syncOverviewTotalsTheFilesAndSyncUsersAndListsTheWindowsFiles() {
		// carl has sync off, so the user total counts only ann and bob.
		put(User.class, "userName", "ann", "syncEnabled", true);
		put(User.class, "userName", "bob", "syncEnabled", true);
		put(User.class, "userName", "carl", "syncEnabled", false);
		put(SYNC_OVERVIEW, "userName", "ann", "fileName", "a.txt", "startTime", JAN1, "size", 10L);
		put(SYNC_OVERVIEW, "userName", "ann", "fileName", "b.txt", "startTime", JAN1 + DAY, "size", 20L);
		put(SYNC_OVERVIEW, "userName", "bob", "fileName", "c.txt", "startTime", JAN1 + 2 * DAY, "size", 30L);
		SyncOverviewElement totals = reportService.getSyncOverview(C, cloud());
		// Totals run over every sync record: 3 files, 10 + 20 + 30 = 60, and 2 sync users.
		assertEquals(List.of(3L, 60L, 2L), List.of(totals.getNoOfFiles(), totals.getSize(), totals.getNoOfUsers()));
		// A start of Jan 2 keeps c.txt and b.txt, latest first.
		assertEquals(List.of("c.txt", "b.txt"), values(reportService.getSyncOverview(C, cloud(), "2024-01-02", null),
				SyncOverviewElement::getFileName));
	}

	@Test
	void agentConnectionsJoinEachHeardDeviceToItsNameAndPolicy() {
		fleet();
		put(DeviceBackupOverView.class, "deviceUUID", "ann-pc", "userName", "ann", "policyName", "P",
				"lastHeardTime", JAN1 + DAY);
		put(DeviceBackupOverView.class, "deviceUUID", "bob-srv", "userName", "bob", "policyName", "Q",
				"lastHeardTime", JAN1);
		// Only devices with a heard record appear, so ann-od is absent. Each device carries the
		// policy name of its overview record.
		assertEquals(List.of("ann-pc:P", "bob-srv:Q"), values(reportService.getLastAgentServerConnectionDetails(cloud(),
				query(null, null, null)), d -> d.getDeviceName() + ":" + d.getPolicyName()));
		// A start of Jan 2 drops bob-srv, heard on Jan 1.
		assertEquals(List.of("ann-pc"), values(reportService.getLastAgentServerConnectionDetails(cloud(),
				query(null, "2024-01-02", null)), DevicePolicyDetailsElement::getDeviceName));
		assertEquals(List.of("bob-srv"), values(reportService.getLastAgentServerConnectionDetails(cloud(),
				query(null, null, null, "Q")), DevicePolicyDetailsElement::getDeviceName));
	}

	@Test
	void schedulesAreSavedByTheirCreatorReplacedByIdAndDeleted() {
		User admin = new User();
		admin.setUserName("admin");
		User eve = new User();
		eve.setUserName("eve");
		ReportSchedulerElement daily = scheduler(null, "backupHistory", "daily");
		// The save returns true and gives daily an id, which the replacement below reuses.
		assertTrue(reportService.saveReportConfigByScheduler(C, daily, admin));
		assertTrue(reportService.saveReportConfigByScheduler(C, scheduler(null, "restoreHistory", "weekly"), admin));
		// Saving under an existing id replaces that schedule: its display name becomes nightly,
		// yet createdBy stays admin although eve saved it.
		assertTrue(reportService.saveReportConfigByScheduler(C, scheduler(daily.getId(), "backupHistory", "nightly"), eve));
		assertEquals(List.of("nightly:admin"), values(reportService.getReportConfigBySchedulerName(C, "backupHistory",
				null), s -> s.getDisplayName() + ":" + s.getCreatedBy()));
		assertEquals(1, reportService.getReportConfigBySchedulerName(C, "backupHistory", daily.getId()).size());
		// A fresh id that matches no saved schedule is refused with false instead of being
		// inserted.
		assertFalse(reportService.saveReportConfigByScheduler(C,
				scheduler(new ObjectId().toHexString(), "backupHistory", "x"), admin));
		// Deleting by id removes only that schedule; the restoreHistory schedule stays.
		reportService.deleteReportSchedulerById(C, daily.getId());
		assertTrue(reportService.getReportConfigBySchedulerName(C, "backupHistory", null).isEmpty());
		assertEquals(1, reportService.getReportConfigBySchedulerName(C, "restoreHistory", null).size());
	}

	@Test
	void restoreProgressAndEventsAreTheDevicesLatest() {
		put(RestoreProgressEvents.class, "deviceUUID", "ann-pc", "totalsize", 1L);
		put(RestoreProgressEvents.class, "deviceUUID", "ann-pc", "totalsize", 2048L);
		put(RestoreProgressEvents.class, "deviceUUID", "bob-pc", "totalsize", 5L);
		// Of ann-pc's two progress records, the last inserted (2048) is returned; a device without
		// records gives null.
		assertEquals(2048, reportService.getRestoreEventProgressByUUID(C, "ann-pc").getTotalsize());
		assertNull(reportService.getRestoreEventProgressByUUID(C, "carl-pc"));
		put(RESTORE_EVENTS, "deviceUUID", "ann-pc", "fileElement", new Document("fileCompletePath", "C:/docs"));
		put(RESTORE_EVENTS, "deviceUUID", "ann-pc", "inPlaceRestore", true);
		// An empty folder gives ann-pc's last event, the in-place one. Naming C:/docs picks the
		// event whose file path matches it.
		assertTrue(reportService.getRestoreEventByUUIDAndFolder(C, "ann-pc", "").isInPlaceRestore());
		assertEquals("C:/docs", reportService.getRestoreEventByUUIDAndFolder(C, "ann-pc", "C:/docs").getFileElement()
				.getFileCompletePath());
		assertNull(reportService.getRestoreEventByUUIDAndFolder(C, "bob-pc", ""));
	}
}
