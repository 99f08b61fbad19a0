/*
 * Drives ReportService through its edge cases on records seeded by ReportRecords. It covers how
 * empty or unknown policy lists select users, what every query returns with no records at all, how
 * a page past the data behaves next to its count, and how a date in an unknown form is refused.
 * Each test seeds what it needs, then calls the service with the cloud() and query() arguments
 * built by the base class.
 */
package com.zallavia.report.service;

import static com.zallavia.pcbd.dao.ReportDao.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;

import org.junit.jupiter.api.Test;

class ReportBranchesTest extends ReportRecords {

	@Resource
	private ReportService reportService;

	@Test
	void emptyPolicyNamesSelectEveryUserAndAnyPolicyOfAUserSelectsThem() {
		// fleet maps ann to P and bob to Q, and carl has only sync policy S. Each of the three
		// gets one completed run on Jan 1.
		fleet();
		put(User.class, "userName", "carl", "syncPolicyName", "S");
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", JAN1));
		put(BACKUP_BATCHES, on("bob-srv", "status", COMPLETED, "startTime", JAN1));
		put(BACKUP_BATCHES, on("carl-pc", "status", COMPLETED, "startTime", JAN1));
		// An empty policy list puts no policy filter on, so all 3 runs come back.
		assertEquals(3, reportService.getBackupHistoryElement(cloud(), query(null, null, null)).size());
		// Policy S picks carl through his sync policy, so a user matches on any of his policies.
		assertEquals(List.of("carl-pc"), values(reportService.getBackupHistoryElement(cloud(), query(null, null, null,
				"S")), BackupHistoryElement::getDeviceName));
		// An unknown policy name matches no user, so the list is empty and the no-backup count is
		// 0 rather than everything.
		assertTrue(reportService.getBackupHistoryElement(cloud(), query(null, null, null, "NONE")).isEmpty());
		assertEquals(0, reportService.getNoBackupTotalCount(cloud(), query(null, null, null, "NONE")));
	}

	@Test
	void withoutRecordsListsAreEmptyCountsZeroAndSingleRecordsNull() {
		// Relies on cloud C holding no report records when the test starts.
		ReportQueryElement q = query(null, null, null);
		assertTrue(reportService.getBackupHistoryElement(cloud(), q).isEmpty());
		assertTrue(reportService.getLastBackupReport(C, "", null, null).isEmpty());
		assertTrue(reportService.getNoBackup(cloud(), "", q).isEmpty());
		assertTrue(reportService.getRestoreHistoryElementForReport(cloud(), q).isEmpty());
		assertTrue(reportService.getFailedNotificationHistoryElementForReport(cloud(), q)
				.getNotificationHistoryElementList().isEmpty());
		assertTrue(reportService.getLastAgentServerConnectionDetails(cloud(), q).isEmpty());
		assertTrue(reportService.getStorageInfoElements(C, "", null, null, 0).isEmpty());
		assertTrue(reportService.getReportConfigBySchedulerName(C, "backupHistory", null).isEmpty());
		CloudOverviewElement summary = reportService.getBackupSummary(cloud(), q);
		assertEquals(0, summary.getNoOfUsersProtected() + summary.getNoOfDevicesProtected() + summary.getStorageUsed());
		assertEquals(0, reportService.getSyncOverview(C, cloud()).getNoOfFiles());
		assertEquals(0, reportService.getAllBackupBatchCountForStatus(C, q) + reportService.getAllRestoreCountForStatus(C, q)
				+ reportService.countAllMigratedUsers(C) + reportService.getCountStorageUtilizeReport(cloud(), q)
				+ reportService.getCountOfBackupHistoryWithoutTime(cloud(), q));
		assertNull(reportService.getRestoreEventProgressByUUID(C, "ann-pc"));
		assertNull(reportService.getRestoreEventByUUIDAndFolder(C, "ann-pc", ""));
	}

	@Test
	void aPagePastTheEndIsEmptyWhileItsCountStands() {
		put(USER_DEVICE_HISTORY, on("ann-pc", "timestamp", JAN1));
		put(MIGRATED_USERS, "userName", "ann");
		put(DAILY_BACKUP_OVERVIEW, on("ann-pc", "backupDate", JAN1));
		// Each collection holds one record, so page 1, the second page, is empty while
		// countAllMigratedUsers still reports 1.
		assertTrue(reportService.getUserHistoryElement(C, "", "ann", 1).isEmpty());
		assertTrue(reportService.getAllMigratedUsers(C, 1).isEmpty());
		assertEquals(1, reportService.countAllMigratedUsers(C));
		ReportQueryElement second = query(null, null, null);
		// skipValue 1 asks for the second page, which is empty; the count ignores the page and
		// stays 1.
		second.setSkipValue(1);
		assertTrue(reportService.getDailyUserBackupOverview(cloud(), second).isEmpty());
		assertEquals(1, reportService.getCountStorageUtilizeReport(cloud(), second));
	}

	@Test
	void aDateInNeitherFormIsRefusedWith400() {
		// 01/02/2024 is neither yyyy-MM-dd nor a millisecond number, the two date forms other
		// tests pass. The service therefore throws BaseException with status 400 instead of
		// querying.
		BaseException refused = assertThrows(BaseException.class,
				() -> reportService.getBackupHistoryElement(cloud(), query(null, "01/02/2024", null)));
		assertEquals(400, refused.getErrorStatus());
	}
}
