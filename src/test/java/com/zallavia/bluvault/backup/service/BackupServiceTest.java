/*
 * Checks how backup runs are paged and counted for one device, how a run's attempts are listed,
 * and how file statistics are looked up by user or device. Each test first seeds records through
 * the inherited put and on helpers and then queries the services. Runs and statistics of a second
 * device, bob-pc, are always seeded too, so every result also proves the other device's rows are
 * left out.
 */
package com.zallavia.bluvault.backup.service;

import static com.zallavia.pcbd.dao.ReportDao.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.StatisticsElement;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportRecords;
import com.zallavia.report.service.ReportService;

import org.junit.jupiter.api.Test;

class BackupServiceTest extends ReportRecords {

	@Resource
	private BackupService backupService;
	@Resource
	private ReportService reportService;

	@Test
	void aDevicesBackupRunsArePagedLatestFirstCountedWithoutTimeAndTheirAttemptsListedInOrder() {
		// Each run starts one unit after the one before, so b11 is the newest and b0 the oldest of
		// ann-pc's twelve runs.
		for (int i = 0; i < 12; i++) {
			put(BACKUP_BATCHES, on("ann-pc", "batchId", "b" + i, "status", COMPLETED, "startTime", JAN1 + i));
		}
		put(BACKUP_BATCHES, on("bob-pc", "batchId", "x", "status", COMPLETED, "startTime", JAN1));
		// Page 0 starts with b11, so runs are sorted by start time, newest first.
		assertEquals("b11", backupService.getAllBackupBatchForDeviceWthPagination(C, "", "", "ann-pc", 0).get(0)
				.getBatchId());
		// Page 1 holds only b1 and b0, the last two of twelve, so page 0 takes the first ten, b11
		// down to b2.
		assertEquals(List.of("b1", "b0"), values(backupService.getAllBackupBatchForDeviceWthPagination(C, "", "",
				"ann-pc", 1), BackupActivityHistoryElement::getBatchId));
		// There is no start bound, and the end bound is far past every seeded start time, so all
		// twelve ann-pc runs count and bob-pc's run does not.
		ReportQueryElement anns = query(null, "2030-01-01", null);
		anns.setDeviceUUID("ann-pc");
		assertEquals(12, reportService.getCountOfBackupHistoryWithoutTime(cloud(), anns));
		// The attempts are stored out of order, yet b0's come back as attempt 1 (FAILED) then
		// attempt 2 (COMPLETED), and batch x's attempt is left out.
		put(BACKUP_ATTEMPTS, "batchId", "b0", "attemptNo", 2, "status", COMPLETED);
		put(BACKUP_ATTEMPTS, "batchId", "b0", "attemptNo", 1, "status", FAILED);
		put(BACKUP_ATTEMPTS, "batchId", "x", "attemptNo", 1, "status", COMPLETED);
		assertEquals(List.of(FAILED, COMPLETED),
				values(backupService.getBackupAttemps(C, "b0"), BackupAttemptElement::getStatus));
	}

	@Test
	void statisticsAreThoseOfTheUserOrDeviceGiven() {
		put(STATISTICS, on("ann-pc", "fileType", "pdf", "noOfFiles", 3L));
		put(STATISTICS, on("ann-pc", "fileType", "doc", "noOfFiles", 2L));
		put(STATISTICS, on("bob-pc", "fileType", "pdf", "noOfFiles", 1L));
		// Asking by user ann reaches the rows seeded on ann-pc. They come back as doc then pdf,
		// though pdf was stored first.
		assertEquals(List.of("doc", "pdf"),
				values(backupService.getStatistics(C, "", "ann", null), StatisticsElement::getFileType));
		// With a null user and a device given, only bob-pc's single row, with one file, is
		// returned.
		assertEquals(List.of(1L), values(backupService.getStatistics(C, "", null, "bob-pc"), StatisticsElement::getNoOfFiles));
	}
}
