/*
 * Writes each Excel and PDF report through ReportService and reads the file back to compare it row
 * by row: sheet parses the first sheet of the .xls with Apache POI, and pdf extracts the text with
 * PDFBox. The program takes its output folder from the paracloud.mount.point system property. The
 * before and after hooks set that property to a fresh temporary folder and clear it, and two tests
 * repoint it to a missing folder or to a plain file. Private fixture methods seed the collections
 * each report reads, on top of the ReportRecords fleet, and the expected rows follow from those
 * records.
 */
package com.zallavia.report.service;

import static com.zallavia.pcbd.dao.ReportDao.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Excel and PDF report files, read back from where the program writes them. */
class ReportFilesTest extends ReportRecords {

	@Resource
	private ReportService reportService;

	@TempDir
	Path mountPoint;

	@BeforeEach
	void mountPoint() {
		// Set before each test so that every report file goes under that test's temporary folder.
		System.setProperty("paracloud.mount.point", mountPoint.toString());
	}

	@AfterEach
	void clearMountPoint() {
		System.clearProperty("paracloud.mount.point");
	}

	/** The rows of the sheet, each its cells joined by "|". */
	private List<String> sheet(String file) throws Exception {
		// getStringCellValue is used on every cell, so a numeric cell would make the read throw.
		// The expected rows therefore hold counts and sizes written as text, and blank cells show
		// as nothing between two bars.
		try (InputStream in = Files.newInputStream(mountPoint.resolve(file)); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
			List<String> rows = new ArrayList<>();
			for (Row row : workbook.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				row.forEach(cell -> cells.add(cell.getStringCellValue()));
				rows.add(String.join("|", cells));
			}
			return rows;
		}
	}

	/** The text lines of the PDF, their spaces collapsed. */
	private List<String> pdf(String file) throws Exception {
		try (PDDocument document = PDDocument.load(mountPoint.resolve(file).toFile())) {
			// Splits on any line break, then trims and collapses runs of spaces. Blank cells leave
			// no trace, so a PDF line has fewer words than its sheet row has cells.
			return Arrays.stream(new PDFTextStripper().getText(document).split("\\R"))
					.map(line -> line.trim().replaceAll(" +", " ")).collect(Collectors.toList());
		}
	}

	/** ann-pc: completed on Jan 1 (100), failed on Jan 3; bob-srv: completed on Jan 2. */
	private void backupRuns() {
		fleet();
		// Only the completed runs carry a size; the failed run has none and shows as 0 in the
		// reports.
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", JAN1, "size", 100L));
		put(BACKUP_BATCHES, on("ann-pc", "status", FAILED, "startTime", JAN1 + 2 * DAY));
		put(BACKUP_BATCHES, on("bob-srv", "status", COMPLETED, "startTime", JAN1 + DAY, "size", 50L));
	}

	private void restores() {
		fleet();
		// ann-pc has one completed restore of 3 files on Jan 1 and a failed one on Jan 2; bob-srv
		// has one completed restore on Jan 1.
		put(RESTORE_HISTORY, on("ann-pc", "status", COMPLETED, "startTime", JAN1, "noOfFiles", 3L));
		put(RESTORE_HISTORY, on("ann-pc", "status", FAILED, "startTime", JAN1 + DAY));
		put(RESTORE_HISTORY, on("bob-srv", "status", COMPLETED, "startTime", JAN1));
	}

	private void failures() {
		fleet();
		// Three failures with messages and one delayed notification, which the failed-jobs reports
		// must leave out.
		put(NOTIFICATION_HISTORY, on("ann-pc", "status", FAILED, "startTime", JAN1, "message", "disk full"));
		put(NOTIFICATION_HISTORY, on("bob-srv", "status", FAILED, "startTime", JAN1 + DAY, "message", "offline"));
		put(NOTIFICATION_HISTORY, on("bob-srv", "status", FAILED, "startTime", JAN1 + 2 * DAY, "message", "denied"));
		put(NOTIFICATION_HISTORY, on("bob-srv", "status", DELAYED, "startTime", JAN1));
	}

	/** Two ann devices and a OneDrive one, and bob's. */
	private void overview() {
		// ann-pc has a completed last backup on Jan 1. ann-lt has a failed one with no time, so
		// its time cell stays blank.
		put(BACKUP_OVERVIEW, on("ann-pc", "backupType", "BACKUP", "lastBackupStatus", COMPLETED, "lastBackupTime", JAN1));
		put(BACKUP_OVERVIEW, on("ann-lt", "backupType", "BACKUP", "lastBackupStatus", FAILED));
		put(BACKUP_OVERVIEW, on("ann-od", "backupType", "ONEDRIVE"));
		put(BACKUP_OVERVIEW, on("bob-srv", "backupType", "BACKUP"));
	}

	private void syncedFiles() {
		// Sync records are keyed by user name only, one per day from Jan 1 to Jan 3, with sizes
		// 10, 20 and 30.
		put(SYNC_OVERVIEW, "userName", "ann", "fileName", "a.txt", "startTime", JAN1, "size", 10L);
		put(SYNC_OVERVIEW, "userName", "ann", "fileName", "b.txt", "startTime", JAN1 + DAY, "size", 20L);
		put(SYNC_OVERVIEW, "userName", "bob", "fileName", "c.txt", "startTime", JAN1 + 2 * DAY, "size", 30L);
	}

	private void days() {
		// The completed batch on Jan 2 is ann-pc's latest backup, which the daily Excel shows
		// beside every day. bob-pc's day has no counts.
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", JAN1 + DAY));
		put(DAILY_BACKUP_OVERVIEW, on("ann-pc", "backupDate", JAN1, "noOfFiles", 4L, "size", 40L));
		put(DAILY_BACKUP_OVERVIEW, on("ann-pc", "backupDate", JAN1 + DAY, "noOfFiles", 2L, "size", 20L));
		put(DAILY_BACKUP_OVERVIEW, on("bob-pc", "backupDate", JAN1));
	}

	private void heartbeats() {
		fleet();
		// The overview policy names differ per device: ann-od carries O although ann's user policy
		// is P.
		put(DeviceBackupOverView.class, "deviceUUID", "ann-pc", "policyName", "P", "lastHeardTime", JAN1 + DAY);
		put(DeviceBackupOverView.class, "deviceUUID", "ann-od", "policyName", "O", "lastHeardTime", JAN1 + 2 * DAY);
		put(DeviceBackupOverView.class, "deviceUUID", "bob-srv", "policyName", "Q", "lastHeardTime", JAN1);
	}

	@Test
	void backupHistoryExcelHoldsThePolicysRuns() throws Exception {
		backupRuns();
		// Policy P keeps ann's two runs, latest first. The blank cells are backup type and end
		// time, and the failed run's missing size shows as 0.
		assertTrue(reportService.createExcelBkpHistory(cloud(), query(null, null, null, "P")));
		assertEquals(List.of("User|Device|Backup type|Status|Started|Ended|Files|Size",
				"ann|ann-pc||FAILED|2024-01-03 00:00||0|0", "ann|ann-pc||COMPLETED|2024-01-01 00:00||0|100"),
				sheet("reports/BackupHistory.xls"));
	}

	@Test
	void backupHistoryPdfHoldsTheWindowsRuns() throws Exception {
		backupRuns();
		// A start of 2024-01-02 with no end keeps runs from Jan 2 on: ann's failure on Jan 3 and
		// bob's run on Jan 2. ann's Jan 1 run is dropped.
		assertTrue(reportService.createPdfForBackupHistory(query(null, "2024-01-02", null), cloud()));
		assertEquals(List.of("Backup history", "User Device Backup type Status Started Ended Files Size",
				"ann ann-pc FAILED 2024-01-03 00:00 0 0", "bob bob-srv COMPLETED 2024-01-02 00:00 0 50"),
				pdf("reports/BackupHistory.pdf"));
	}

	@Test
	void systemsWithoutBackupExcelHoldsTheDevicesWithoutACompletedBackupInTheWindow() throws Exception {
		backupRuns();
		// Since Jan 2, ann-pc has only failed and ann-od never ran, while bob-srv completed on Jan
		// 2. So only ann's two devices are listed, ordered by device name.
		assertTrue(reportService.createExcelForNoBackup(cloud(), "", query(null, "2024-01-02", null)));
		assertEquals(List.of("User|Device", "ann|ann-od", "ann|ann-pc"), sheet("reports/SystemsWithoutBackup.xls"));
	}

	@Test
	void systemsWithoutBackupPdfHoldsThePolicysDevicesWithoutBackup() throws Exception {
		backupRuns();
		assertTrue(reportService.createPdfForNoBackupHistory(query(null, "2024-01-02", null, "P"), cloud()));
		assertEquals(List.of("Systems without backup", "User Device", "ann ann-od", "ann ann-pc"),
				pdf("reports/SystemsWithoutBackup.pdf"));
	}

	@Test
	void restoreHistoryExcelHoldsThePolicysRestores() throws Exception {
		restores();
		// Policy P keeps ann's restores, latest first. The completed one carries its 3 files, and
		// both show size 0 because no size was stored.
		assertTrue(reportService.createRestoreHistoryElement(cloud(), query(null, null, null, "P")));
		assertEquals(List.of("User|Device|Status|Started|Ended|Files|Size", "ann|ann-pc|FAILED|2024-01-02 00:00||0|0",
				"ann|ann-pc|COMPLETED|2024-01-01 00:00||3|0"), sheet("reports/RestoreHistory.xls"));
	}

	@Test
	void restoreHistoryPdfHoldsTheDaysRestores() throws Exception {
		restores();
		// Start and end both 2024-01-01 cover the whole day. The two Jan 1 restores stay and ann's
		// Jan 2 failure is dropped.
		assertTrue(reportService.createPdfForUserInfoRestoreHistory(cloud(), query(null, "2024-01-01", "2024-01-01")));
		assertEquals(List.of("Restore history", "User Device Status Started Ended Files Size",
				"ann ann-pc COMPLETED 2024-01-01 00:00 3 0", "bob bob-srv COMPLETED 2024-01-01 00:00 0 0"),
				pdf("reports/RestoreHistory.pdf"));
	}

	@Test
	void failedJobsExcelHoldsThePolicysFailures() throws Exception {
		failures();
		// Policy Q keeps bob's two failures, latest first. His delayed notification is not a
		// failure and is left out.
		assertTrue(reportService.createFailedNotificationHistoryElement(cloud(), query(null, null, null, "Q")));
		assertEquals(List.of("User|Device|Backup type|Started|Message", "bob|bob-srv||2024-01-03 00:00|denied",
				"bob|bob-srv||2024-01-02 00:00|offline"), sheet("reports/FailedJobs.xls"));
	}

	@Test
	void failedJobsPdfHoldsTheWindowsFailures() throws Exception {
		failures();
		// An end of 2024-01-02 with no start keeps the Jan 1 and Jan 2 failures and drops the one
		// on Jan 3.
		assertTrue(reportService.createPdfForFailedJobNotificationHistory(C, query(null, null, "2024-01-02")));
		assertEquals(List.of("Failed jobs", "User Device Backup type Started Message",
				"bob bob-srv 2024-01-02 00:00 offline", "ann ann-pc 2024-01-01 00:00 disk full"),
				pdf("reports/FailedJobs.pdf"));
	}

	@Test
	void backupSummaryExcelHoldsThePolicysFigures() throws Exception {
		backupRuns();
		// For P the figures are 1 user (ann), 2 devices (ann-pc and ann-od, though ann-od never
		// ran), 1 success, 1 failure, and 100 of storage from the completed run.
		assertTrue(reportService.createExcelBackupSummary(cloud(), query(null, null, null, "P")));
		assertEquals(List.of("Figure|Value", "Users protected|1", "Devices protected|2", "Successful backups|1",
				"Failed backups|1", "Storage used|100"), sheet("reports/BackupSummary.xls"));
	}

	@Test
	void backupSummaryPdfHoldsTheFiguresOfTheLastDays() throws Exception {
		fleet();
		// Only the run a day ago falls within the 7 days, giving 1 success and storage 7. Users
		// and devices still count the whole fleet, 2 and 3.
		put(BACKUP_BATCHES, on("ann-pc", "status", COMPLETED, "startTime", System.currentTimeMillis() - DAY, "size", 7L));
		put(BACKUP_BATCHES, on("bob-srv", "status", COMPLETED, "startTime", JAN1, "size", 50L));
		assertTrue(reportService.createPDFBackupSummary(cloud(), 7));
		assertEquals(List.of("Backup summary", "Figure Value", "Users protected 2", "Devices protected 3",
				"Successful backups 1", "Failed backups 0", "Storage used 7"), pdf("reports/BackupSummary.pdf"));
	}

	@Test
	void backupOverviewExcelHoldsTheUsersDevicesLeavingOffice365OutWhenTheCloudHasItOff() throws Exception {
		overview();
		// The cloud has no OneDrive detail, so ann-od is left out, and bob-srv is dropped by the
		// user filter. This report goes to bkpOverview/ExcelSheet.xls rather than reports/.
		assertTrue(reportService.createExcelForBackupOverview(cloud(), query("ann", null, null)));
		assertEquals(List.of("User|Device|Backup type|Last backup status|Last backup|Files|Size",
				"ann|ann-lt|BACKUP|FAILED||0|0", "ann|ann-pc|BACKUP|COMPLETED|2024-01-01 00:00|0|0"),
				sheet("bkpOverview/ExcelSheet.xls"));
	}

	@Test
	void backupOverviewPdfHoldsOffice365RecordsWhenTheCloudHasThemOn() throws Exception {
		overview();
		CloudCustomisableDetails oneDrive = new CloudCustomisableDetails();
		// A customisable detail named OneDrive Backup Enabled on the cloud turns OneDrive records
		// on, so ann-od appears between ann's other devices.
		oneDrive.setName("OneDrive Backup Enabled");
		Cloud cloud = cloud();
		cloud.getCloudCustomisableDetails().add(oneDrive);
		assertTrue(reportService.createPdfForBackupOverview(query("ann", null, null), cloud));
		assertEquals(List.of("Backup overview", "User Device Backup type Last backup status Last backup Files Size",
				"ann ann-lt BACKUP FAILED 0 0", "ann ann-od ONEDRIVE 0 0",
				"ann ann-pc BACKUP COMPLETED 2024-01-01 00:00 0 0"), pdf("reports/BackupOverview.pdf"));
	}

	@Test
	void syncOverviewExcelHoldsTheWindowsFiles() throws Exception {
		syncedFiles();
		// A start of Jan 2 keeps b.txt and c.txt, latest first.
		assertTrue(reportService.createExcelForSyncOverview(C, cloud(), "2024-01-02", null));
		assertEquals(List.of("User|File|Synced|Size", "bob|c.txt|2024-01-03 00:00|30", "ann|b.txt|2024-01-02 00:00|20"),
				sheet("reports/SyncOverview.xls"));
	}

	@Test
	void syncOverviewExcelOfTheCloudHoldsEveryFile() throws Exception {
		syncedFiles();
		// The single-argument form has no window and lists all three files; its return value is
		// not checked here.
		reportService.createExcelForSyncOverview(C);
		assertEquals(List.of("User|File|Synced|Size", "bob|c.txt|2024-01-03 00:00|30", "ann|b.txt|2024-01-02 00:00|20",
				"ann|a.txt|2024-01-01 00:00|10"), sheet("reports/SyncOverview.xls"));
	}

	@Test
	void dailyOverviewExcelHoldsTheUsersDaysWithTheLatestBackupAndWithoutSizesWhenHidden() throws Exception {
		days();
		// With both flags true the Size column is gone, and each day row carries ann-pc's latest
		// backup, the Jan 2 completed batch.
		assertTrue(reportService.createExcelForDailyBkpOverview(cloud(), query("ann", null, null), true, true));
		assertEquals(List.of("User|Device|Day|Files|Latest backup|Latest backup status",
				"ann|ann-pc|2024-01-02 00:00|2|2024-01-02 00:00|COMPLETED",
				"ann|ann-pc|2024-01-01 00:00|4|2024-01-02 00:00|COMPLETED"),
				sheet("reports/DailyBackupOverview.xls"));
	}

	@Test
	void dailyOverviewPdfHoldsTheDaysRecordsWithSizes() throws Exception {
		days();
		// With both flags false the sheet keeps Size and has no latest-backup columns. The Jan 1
		// window yields ann-pc's 4 files of 40 and bob-pc's empty day as 0 0.
		assertTrue(reportService.createPdfForUserDailyBkpOverviewReport(query(null, "2024-01-01", "2024-01-01"), C,
				false, false));
		assertEquals(List.of("Daily user backup overview", "User Device Day Files Size",
				"ann ann-pc 2024-01-01 00:00 4 40", "bob bob-pc 2024-01-01 00:00 0 0"),
				pdf("reports/DailyBackupOverview.pdf"));
	}

	@Test
	void agentConnectionExcelHoldsTheDevicesHeardInTheWindow() throws Exception {
		heartbeats();
		// A start of Jan 2 keeps ann-od (heard Jan 3) and ann-pc (heard Jan 2) and drops bob-srv,
		// heard on Jan 1.
		assertTrue(reportService.generateReportForAgentLastServerConection(cloud(), query(null, "2024-01-02", null)));
		assertEquals(List.of("User|Device|Policy|Last contact", "ann|ann-od|O|2024-01-03 00:00",
				"ann|ann-pc|P|2024-01-02 00:00"), sheet("reports/AgentServerConnection.xls"));
	}

	@Test
	void agentConnectionPdfHoldsThePolicysDevices() throws Exception {
		heartbeats();
		// Policy P matches by the user's policy. ann-od is kept although its own policy name is O,
		// and bob-srv (Q) is dropped.
		assertTrue(reportService.createPdfForAgentToServerConnectionReport(cloud(), query(null, null, null, "P")));
		assertEquals(List.of("Agent to server connection", "User Device Policy Last contact", "ann ann-od O 2024-01-03 00:00",
				"ann ann-pc P 2024-01-02 00:00"), pdf("reports/AgentServerConnection.pdf"));
	}

	@Test
	void aPdfGoesOnToANewPageWhenOneIsFullAndShowsAQuestionMarkForWhatItsFontLacks() throws Exception {
		// Fifty devices plus one whose name has a character the PDF font cannot draw, none of them
		// with a backup. All 51 rows together overflow the first page.
		for (int i = 10; i < 60; i++) {
			device("ann-" + i, "Windows 10");
		}
		device("ann-\u6771", "Windows 10");
		assertTrue(reportService.createPdfForNoBackupHistory(query(null, null, null), cloud()));
		try (PDDocument document = PDDocument.load(mountPoint.resolve("reports/SystemsWithoutBackup.pdf").toFile())) {
			assertEquals(2, document.getNumberOfPages());
		}
		List<String> lines = pdf("reports/SystemsWithoutBackup.pdf");
		// The last rows show that character replaced by a question mark rather than the write
		// failing.
		assertEquals(List.of("ann ann-58", "ann ann-59", "ann ann-?"), lines.subList(lines.size() - 3, lines.size()));
	}

	@Test
	void anEmptyReportGivesNoContentWhereTheControllerAsksForItAndElseItsHeaderInAFolderMadeForIt() throws Exception {
		// A folder that does not exist yet.
		Path missing = mountPoint.resolve("mnt/paracloud");
		System.setProperty("paracloud.mount.point", missing.toString());
		ReportQueryElement q = query(null, null, null);
		// With no records, these four reports return false and write nothing, so the folder is
		// never made.
		assertFalse(reportService.createExcelForNoBackup(cloud(), "", q));
		assertFalse(reportService.createExcelBackupSummary(cloud(), q));
		assertFalse(reportService.createPDFBackupSummary(cloud(), 0));
		assertFalse(reportService.createExcelForDailyBkpOverview(cloud(), q, false, false));
		assertFalse(Files.exists(missing));
		// Backup history and the no-backup PDF still write a header-only file and create the
		// folder for it.
		assertTrue(reportService.createExcelBkpHistory(cloud(), q));
		// missing is absolute, so resolving its string against mountPoint inside sheet and pdf
		// yields it unchanged.
		assertEquals(List.of("User|Device|Backup type|Status|Started|Ended|Files|Size"),
				sheet(missing.resolve("reports/BackupHistory.xls").toString()));
		assertTrue(reportService.createPdfForNoBackupHistory(q, cloud()));
		assertEquals(List.of("Systems without backup", "User Device"),
				pdf(missing.resolve("reports/SystemsWithoutBackup.pdf").toString()));
	}

	@Test
	void aReportThatCannotBeWrittenGivesFalse() throws Exception {
		// With a plain file as mount point, no reports folder can be created beneath it, so both
		// writes return false instead of throwing.
		Path file = Files.createFile(mountPoint.resolve("file"));
		System.setProperty("paracloud.mount.point", file.toString());
		assertFalse(reportService.createExcelForSyncOverview(C));
		assertFalse(reportService.createPdfForBackupHistory(query(null, null, null), cloud()));
	}
}
