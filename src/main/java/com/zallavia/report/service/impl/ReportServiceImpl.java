/*
 * Turns ReportDao records into report lists, counts and files. Read methods either pass straight
 * to ReportDao or combine two of its reads in memory, joining devices with their backup runs,
 * heartbeats or backed-up UUIDs by deviceUUID. Each export builds a table through table(): a
 * header row, then one row of strings per record. It then hands that table to excel() or pdf(),
 * which open the target through open(). Both formats of a report use the same row builder, so the
 * Excel and PDF files hold the same rows.
 */
package com.zallavia.report.service.impl;

import static com.zallavia.pcbd.dao.ReportDao.COMPLETED;
import static com.zallavia.pcbd.dao.ReportDao.DELAYED;
import static com.zallavia.pcbd.dao.ReportDao.FAILED;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.pcbd.dao.ReportDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Reports read from the stored report records, or computed from the stored devices and backup runs.
 * The Excel and PDF files hold the rows of the matching query for the same filters, in a fixed file
 * per report under the mount point that each request overwrites. Where the controller answers false
 * with "no content", an empty report writes no file and gives false; the others write the header only.
 */
@Service
public class ReportServiceImpl implements ReportService {

	private static final Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

	/**
	 * Milliseconds in a day. Seven days is 604,800,000 ms, the span the failed-backup lookup looks
	 * back.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * The formatter needs a zone because an Instant has none. UTC makes every report show the same
	 * clock whatever the server's zone.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
			.withZone(ZoneOffset.UTC);
	/** Characters on a line, and lines on a page, of a report PDF. */
	private static final int PDF_LINE = 160;
	/**
	 * At 11 points of leading, 47 lines take 517 points, which fits below the 36-point top margin
	 * of a landscape A4 page 595 points high.
	 */
	private static final int PDF_PAGE_LINES = 47;

	/**
	 * Source of every record and count here; userDao serves only the sync user count.
	 */
	@Resource
	private ReportDao reportDao;

	@Resource
	private UserDao userDao;

	@Override
	public List<BackupHistoryElement> getBackupHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		return reportDao.getBackupHistory(cloud.getCloudId(), reportQueryElement);
	}

	@Override
	public boolean createExcelBkpHistory(Cloud cloud, ReportQueryElement reportQueryElement) {
		// An empty history still writes a header-only file and gives true.
		return excel("/reports/BackupHistory.xls", backupHistory(cloud, reportQueryElement));
	}

	@Override
	public boolean createPdfForBackupHistory(ReportQueryElement reportQueryElement, Cloud cloud) {
		return pdf("/reports/BackupHistory.pdf", "Backup history", backupHistory(cloud, reportQueryElement));
	}

	@Override
	public List<BackupHistoryElement> getLastBackupReport(int cloudId, String cloudName, String userName,
			String deviceName) {
		// ReportDao returns runs latest first, so the first run met for each deviceUUID is that
		// device's latest. The LinkedHashMap keeps devices in the order of their latest runs: runs
		// A 10:00, B 09:00, A 08:00 give A 10:00, then B 09:00.
		Map<String, BackupHistoryElement> last = new LinkedHashMap<>();
		for (BackupHistoryElement run : reportDao.getBackupHistory(cloudId, query(userName, deviceName, null, null))) {
			last.putIfAbsent(run.getDeviceUUID(), run);
		}
		return new ArrayList<>(last.values());
	}

	@Override
	public List<BackupHistoryElement> getNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement) {
		return noBackup(cloud.getCloudId(), reportQueryElement);
	}

	@Override
	public long getNoBackupTotalCount(Cloud cloud, ReportQueryElement reportQueryElement) {
		// Builds the whole list again just to count it, so the count always agrees with
		// getNoBackup for the same query.
		return noBackup(cloud.getCloudId(), reportQueryElement).size();
	}

	/** No file and false (no content) when no device is without backup. */
	@Override
	public boolean createExcelForNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement) {
		List<List<String>> rows = noBackupTable(cloud, reportQueryElement);
		// rows holds the header first, so more than one row means at least one device. Otherwise
		// && skips the write, leaving any earlier file in place.
		return rows.size() > 1 && excel("/reports/SystemsWithoutBackup.xls", rows);
	}

	@Override
	public boolean createPdfForNoBackupHistory(ReportQueryElement reportQueryElement, Cloud cloud) {
		// Unlike the Excel export, an empty list still writes a header-only PDF.
		return pdf("/reports/SystemsWithoutBackup.pdf", "Systems without backup",
				noBackupTable(cloud, reportQueryElement));
	}

	@Override
	public long getCountOfBackupHistoryWithoutTime(Cloud cloud, ReportQueryElement reportQueryElement) {
		// A fresh query that carries only the deviceUUID. The caller's dates, names and policy
		// filters are dropped, so every run of the device is counted.
		ReportQueryElement device = new ReportQueryElement();
		device.setDeviceUUID(reportQueryElement.getDeviceUUID());
		return reportDao.countBackupHistory(cloud.getCloudId(), device);
	}

	@Override
	public List<UserDeviceHistoryElement> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName,
			int skipValue) {
		// Only the device name is set; the user, dates and policy filters stay empty.
		return reportDao.getUserDeviceHistory(cloudId, query(null, deviceName, null, null), skipValue);
	}

	@Override
	public List<UserDeviceHistoryElement> getUserHistoryElement(int cloudId, String cloudName, String userName,
			int skipValue) {
		return reportDao.getUserDeviceHistory(cloudId, query(userName, null, null, null), skipValue);
	}

	@Override
	public List<RestoreHistoryElement> getRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		// The page index comes from the query's own skipValue.
		return reportDao.getRestoreHistory(cloud.getCloudId(), reportQueryElement, reportQueryElement.getSkipValue());
	}

	@Override
	public boolean createRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		return excel("/reports/RestoreHistory.xls", restoreHistory(cloud, reportQueryElement));
	}

	@Override
	public boolean createPdfForUserInfoRestoreHistory(Cloud cloud, ReportQueryElement reportQueryElement) {
		return pdf("/reports/RestoreHistory.pdf", "Restore history", restoreHistory(cloud, reportQueryElement));
	}

	@Override
	public List<RestoreHistoryElement> getRestoreHistoryElementForReport(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		// A null page asks ReportDao for every matching record.
		return reportDao.getRestoreHistory(cloud.getCloudId(), reportQueryElement, null);
	}

	@Override
	public NotificationElementList getLongBkpNotificationHistoryElement(int cloudId, String cloudName,
			String startDate, String endDate, String userName, String deviceName, int skipValue) {
		NotificationElementList list = new NotificationElementList();
		// Notifications of status DELAYED, placed in the delayed slot of the list.
		list.setDelayedNotificationHistoryElements(reportDao.getNotifications(cloudId, DELAYED,
				query(userName, deviceName, startDate, endDate), skipValue));
		return list;
	}

	@Override
	public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId, String cloudName,
			String startDate, String endDate, String userName, String deviceName, int skipValue) {
		NotificationElementList list = new NotificationElementList();
		// This form has no search value or backup type; both go to ReportDao as null.
		list.setCurrentBatchElements(reportDao.getRunningBackups(cloudId,
				query(userName, deviceName, startDate, endDate), null, null, skipValue));
		return list;
	}

	@Override
	public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement, String searchValue, String backupType) {
		NotificationElementList list = new NotificationElementList();
		// A search value turns paging off: the page argument becomes null, so every matching
		// running backup comes back. Without a search value, the query's pageNo picks the page.
		list.setCurrentBatchElements(reportDao.getRunningBackups(cloudId, reportQueryElement, searchValue, backupType,
				StringUtils.isEmpty(searchValue) ? reportQueryElement.getPageNo() : null));
		return list;
	}

	@Override
	public NotificationElementList getFailedNotificationHistoryElement(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		NotificationElementList list = new NotificationElementList();
		list.setNotificationHistoryElementList(reportDao.getNotifications(cloud.getCloudId(), FAILED,
				reportQueryElement, reportQueryElement.getSkipValue()));
		return list;
	}

	@Override
	public List<NotificationHistoryElement> getFailedNotificationHistoryElement(int cloudId, String cloudName) {
		// Seven days back from now, as decimal milliseconds: with now at 1,700,000,000,000 the
		// start is 1,699,395,200,000. The end date is left null.
		String weekAgo = String.valueOf(System.currentTimeMillis() - 7 * DAY);
		return reportDao.getNotifications(cloudId, FAILED, query(null, null, weekAgo, null), null);
	}

	@Override
	public boolean createFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		return excel("/reports/FailedJobs.xls", failedJobs(cloud.getCloudId(), reportQueryElement));
	}

	@Override
	public boolean createPdfForFailedJobNotificationHistory(int cloudId, ReportQueryElement reportQueryElement) {
		// Takes a cloudId rather than a Cloud, but builds the same rows as the Excel export.
		return pdf("/reports/FailedJobs.pdf", "Failed jobs", failedJobs(cloudId, reportQueryElement));
	}

	@Override
	public NotificationElementList getFailedNotificationHistoryElementForReport(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		NotificationElementList list = new NotificationElementList();
		// The same failed-backup query as the paged method, with a null page so every record is
		// listed.
		list.setNotificationHistoryElementList(
				reportDao.getNotifications(cloud.getCloudId(), FAILED, reportQueryElement, null));
		return list;
	}

	@Override
	public long getAllBackupBatchCountForStatus(int cloudId, ReportQueryElement reportQueryElement) {
		return reportDao.countRunningBackups(cloudId, reportQueryElement);
	}

	@Override
	public NotificationElementList getCurrentRestoreNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement) {
		NotificationElementList list = new NotificationElementList();
		// Pages by pageNo, not by skipValue as the history methods do.
		list.setCurrentBatchElements(
				reportDao.getRunningRestores(cloudId, reportQueryElement, reportQueryElement.getPageNo()));
		return list;
	}

	@Override
	public long getAllRestoreCountForStatus(int cloudId, ReportQueryElement reportQueryElement) {
		return reportDao.countRunningRestores(cloudId, reportQueryElement);
	}

	@Override
	public CloudOverviewElement getCloudOverviewElement(Cloud cloud, String cloudName) {
		// An empty query selects every user, and a since of 0 counts every backup ever run. The
		// test keeps only devices that are not Office 365.
		return overview(cloud.getCloudId(), new ReportQueryElement(), device -> !isOffice(device), 0);
	}

	@Override
	public CloudOverviewElement getCloudOverviewElementForSize(int cloudId, String cloudName) {
		return overview(cloudId, new ReportQueryElement(), device -> true, 0);
	}

	@Override
	public CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName) {
		// containsIgnoreCase gives false for a null osType, so devices without one are never
		// counted as servers.
		return overview(cloudId, new ReportQueryElement(),
				device -> StringUtils.containsIgnoreCase(device.getOsType(), "server"), 0);
	}

	@Override
	public CloudOverviewElement getOdbCloudOverviewElement(Cloud cloud, String cloudName) {
		return overview(cloud.getCloudId(), new ReportQueryElement(), this::isOffice, 0);
	}

	@Override
	public CloudOverviewElement getBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement) {
		// Only policyNames is copied, so the request's user, device and date filters do not narrow
		// the summary.
		ReportQueryElement users = new ReportQueryElement();
		users.setPolicyNames(reportQueryElement.getPolicyNames());
		int days = reportQueryElement.getNoOfDays();
		// days * DAY is computed as a long, so large day counts do not overflow int. noOfDays 7
		// starts 604,800,000 ms before now; 0 or less keeps every backup.
		return overview(cloud.getCloudId(), users, device -> true,
				days > 0 ? System.currentTimeMillis() - days * DAY : 0);
	}

	/** No file and false (no content) when the summary covers no device. */
	@Override
	public boolean createExcelBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement) {
		CloudOverviewElement summary = getBackupSummary(cloud, reportQueryElement);
		return summary.getNoOfDevicesProtected() > 0 && excel("/reports/BackupSummary.xls", summaryTable(summary));
	}

	/** No file and false (no content) when the summary covers no device. */
	@Override
	public boolean createPDFBackupSummary(Cloud cloud, int noOfDays) {
		// A query holding only noOfDays, with no policyNames, so the summary covers every user.
		ReportQueryElement lastDays = new ReportQueryElement();
		lastDays.setNoOfDays(noOfDays);
		CloudOverviewElement summary = getBackupSummary(cloud, lastDays);
		return summary.getNoOfDevicesProtected() > 0
				&& pdf("/reports/BackupSummary.pdf", "Backup summary", summaryTable(summary));
	}

	@Override
	public List<StorageInfoElement> getStorageInfoElements(int cloudId, String cloudName, String userName,
			String deviceName, int skipValue) {
		// One page of devices. Their backups are then read in a single call for all of them rather
		// than one call per device.
		List<Device> devices = reportDao.getDevices(cloudId, query(userName, deviceName, null, null), skipValue);
		Map<String, Long> stored = new HashMap<>();
		// A since of 0 reads every run, but only COMPLETED sizes add up per deviceUUID. Runs of
		// size 5 and 7 plus a failed run of 3 show 12.
		for (BackupHistoryElement run : reportDao.getBackupsOfDevices(cloudId, uuids(devices), 0)) {
			if (COMPLETED.equals(run.getStatus())) {
				stored.merge(run.getDeviceUUID(), run.getSize(), Long::sum);
			}
		}
		List<StorageInfoElement> rows = new ArrayList<>();
		for (Device device : devices) {
			StorageInfoElement row = new StorageInfoElement();
			row.setUserName(device.getUserName());
			row.setDeviceName(device.getDeviceName());
			// A device with no completed run shows 0.
			row.setStorageUsed(stored.getOrDefault(device.getDeviceUUID(), 0L));
			rows.add(row);
		}
		return rows;
	}

	@Override
	public long getCountStorageUtilizeReport(Cloud cloud, ReportQueryElement reportQueryElement) {
		return reportDao.countDailyOverview(cloud.getCloudId(), reportQueryElement);
	}

	@Override
	public List<DailyUserBackupOverViewElement> getDailyUserBackupOverview(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		return reportDao.getDailyOverview(cloud.getCloudId(), reportQueryElement, reportQueryElement.getSkipValue());
	}

	@Override
	public List<UserMigratedElement> getAllMigratedUsers(int cloudId, int pageIndex) {
		return reportDao.getMigratedUsers(cloudId, pageIndex);
	}

	@Override
	public long countAllMigratedUsers(int cloudId) {
		return reportDao.countMigratedUsers(cloudId);
	}

	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElements(int cloudId, String cloudName, String userName,
			int skipValue) {
		return reportDao.getBackupOverview(cloudId, query(userName, null, null, null), true, skipValue);
	}

	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElements(Cloud cloud, int skipValue, boolean all) {
		// all turns paging off by passing a null page; the empty query selects every user.
		return reportDao.getBackupOverview(cloud.getCloudId(), new ReportQueryElement(), true, all ? null : skipValue);
	}

	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElementsByQuery(Cloud cloud,
			ReportQueryElement reportQueryElement, boolean odbOrExchange, int skipValue) {
		return reportDao.getBackupOverview(cloud.getCloudId(), reportQueryElement, odbOrExchange, skipValue);
	}

	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElementsByNewQuery(Cloud cloud,
			ReportQueryElement reportQueryElement, boolean odbOrExchange) {
		return reportDao.getBackupOverview(cloud.getCloudId(), reportQueryElement, odbOrExchange, null);
	}

	@Override
	public boolean createExcelForBackupOverview(Cloud cloud, ReportQueryElement reportQueryElement) {
		// Unlike the other exports, this one is written under /bkpOverview, not /reports.
		return excel("/bkpOverview/ExcelSheet.xls", backupOverview(cloud, reportQueryElement));
	}

	@Override
	public boolean createPdfForBackupOverview(ReportQueryElement reportQueryElement, Cloud cloud) {
		return pdf("/reports/BackupOverview.pdf", "Backup overview", backupOverview(cloud, reportQueryElement));
	}

	@Override
	public SyncOverviewElement getSyncOverview(int cloudId, Cloud cloud) {
		// Every synced file is loaded and summed here; with none, both the file count and the size
		// are 0.
		List<SyncOverviewElement> files = reportDao.getSyncFiles(cloudId, new ReportQueryElement());
		SyncOverviewElement overview = new SyncOverviewElement();
		overview.setNoOfFiles(files.size());
		overview.setSize(files.stream().mapToLong(SyncOverviewElement::getSize).sum());
		// The user count comes from UserDao rather than from the synced files.
		overview.setNoOfUsers(userDao.countOfPresentSyncUsers(cloudId, null, false));
		return overview;
	}

	@Override
	public List<SyncOverviewElement> getSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate) {
		return reportDao.getSyncFiles(cloudId, query(null, null, startDate, endDate));
	}

	/** Every synced file. */
	@Override
	public boolean createExcelForSyncOverview(int cloudId) {
		// A null cloud and open dates select every synced file.
		return createExcelForSyncOverview(cloudId, null, null, null);
	}

	@Override
	public boolean createExcelForSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate) {
		return excel("/reports/SyncOverview.xls", table(getSyncOverview(cloudId, cloud, startDate, endDate),
				f -> new Object[] { f.getUserName(), f.getFileName(), time(f.getStartTime()), f.getSize() },
				"User", "File", "Synced", "Size"));
	}

	/** No file and false (no content) when there are no records. */
	@Override
	public boolean createExcelForDailyBkpOverview(Cloud cloud, ReportQueryElement reportQueryElement,
			boolean showLatestBkpInfo, boolean hideCompressedSize) {
		List<List<String>> rows = dailyOverview(cloud.getCloudId(), reportQueryElement, showLatestBkpInfo,
				hideCompressedSize);
		return rows.size() > 1 && excel("/reports/DailyBackupOverview.xls", rows);
	}

	@Override
	public boolean createPdfForUserDailyBkpOverviewReport(ReportQueryElement reportQueryElement, int cloudId,
			boolean showLatestBkpInfo, boolean hideCompressedSize) {
		// The PDF is written even with no records, as a header-only table.
		return pdf("/reports/DailyBackupOverview.pdf", "Daily user backup overview",
				dailyOverview(cloudId, reportQueryElement, showLatestBkpInfo, hideCompressedSize));
	}

	@Override
	public List<DevicePolicyDetailsElement> getLastAgentServerConnectionDetails(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		int cloudId = cloud.getCloudId();
		// A null page reads every device the query selects.
		List<Device> devices = reportDao.getDevices(cloudId, reportQueryElement, null);
		Map<String, DeviceBackupOverView> heartbeats = reportDao
				.getDeviceHeartbeats(cloudId, uuids(devices), reportQueryElement).stream()
				.collect(Collectors.toMap(DeviceBackupOverView::getDeviceUUID, heartbeat -> heartbeat, (a, b) -> a));
		List<DevicePolicyDetailsElement> rows = new ArrayList<>();
		for (Device device : devices) {
			DeviceBackupOverView heartbeat = heartbeats.get(device.getDeviceUUID());
			// Devices with no heartbeat in the window are left out, and rows follow the device
			// order from ReportDao.
			if (heartbeat != null) {
				DevicePolicyDetailsElement row = new DevicePolicyDetailsElement();
				row.setUserName(device.getUserName());
				row.setDeviceName(device.getDeviceName());
				row.setDeviceUUID(device.getDeviceUUID());
				row.setPolicyName(heartbeat.getPolicyName());
				row.setLastHeardTime(heartbeat.getLastHeardTime());
				rows.add(row);
			}
		}
		return rows;
	}

	@Override
	public boolean generateReportForAgentLastServerConection(Cloud cloud, ReportQueryElement reportQueryElement) {
		return excel("/reports/AgentServerConnection.xls", agentConnections(cloud, reportQueryElement));
	}

	@Override
	public boolean createPdfForAgentToServerConnectionReport(Cloud cloud, ReportQueryElement reportQueryElement) {
		return pdf("/reports/AgentServerConnection.pdf", "Agent to server connection",
				agentConnections(cloud, reportQueryElement));
	}

	@Override
	public List<ReportSchedulerElement> getReportConfigBySchedulerName(int cloudId, String schedulerName, String id) {
		return reportDao.getReportSchedulers(cloudId, schedulerName, id);
	}

	@Override
	public boolean saveReportConfigByScheduler(int cloudId, ReportSchedulerElement reportSchedulerElement, User user) {
		// A schedule without an id is new, and the current user becomes its creator.
		if (StringUtils.isEmpty(reportSchedulerElement.getId())) {
			reportSchedulerElement.setCreatedBy(user.getUserName());
		} else {
			// Looked up by id alone, with schedulerName null, to find the creator to keep.
			List<ReportSchedulerElement> stored = reportDao.getReportSchedulers(cloudId, null,
					reportSchedulerElement.getId());
			if (stored.isEmpty()) {
				// An unknown id saves nothing.
				return false;
			}
			// Overwrites whatever creator the caller sent, so an update cannot change who made the
			// schedule.
			reportSchedulerElement.setCreatedBy(stored.get(0).getCreatedBy());
		}
		reportDao.saveReportScheduler(cloudId, reportSchedulerElement);
		return true;
	}

	@Override
	public void deleteReportSchedulerById(int cloudId, String id) {
		reportDao.deleteReportScheduler(cloudId, id);
	}

	@Override
	public RestoreProgressEvents getRestoreEventProgressByUUID(int cloudId, String deviceUUID) {
		return reportDao.getRestoreProgress(cloudId, deviceUUID);
	}

	@Override
	public RestoreEventsElement getRestoreEventByUUIDAndFolder(int cloudId, String deviceUUID, String folder) {
		return reportDao.getRestoreEvent(cloudId, deviceUUID, folder);
	}

	/** Devices the query selects with no completed backup in its window, by device name. */
	private List<BackupHistoryElement> noBackup(int cloudId, ReportQueryElement reportQueryElement) {
		// A set of the UUIDs with a completed backup in the window, for constant-time lookups
		// while scanning the devices.
		Set<String> backedUp = new HashSet<>(reportDao.getBackedUpDevices(cloudId, reportQueryElement));
		List<BackupHistoryElement> rows = new ArrayList<>();
		// Same query, every device; devices not in backedUp become rows holding only user, device
		// and UUID.
		for (Device device : reportDao.getDevices(cloudId, reportQueryElement, null)) {
			if (!backedUp.contains(device.getDeviceUUID())) {
				BackupHistoryElement row = new BackupHistoryElement();
				row.setUserName(device.getUserName());
				row.setDeviceName(device.getDeviceName());
				row.setDeviceUUID(device.getDeviceUUID());
				rows.add(row);
			}
		}
		return rows;
	}

	/** Figures of the devices the query and the test select, over their backups started at or after since. */
	private CloudOverviewElement overview(int cloudId, ReportQueryElement users, Predicate<Device> test, long since) {
		// Devices are filtered in memory by the test after ReportDao applies the query.
		List<Device> devices = reportDao.getDevices(cloudId, users, null).stream().filter(test)
				.collect(Collectors.toList());
		CloudOverviewElement overview = new CloudOverviewElement();
		overview.setNoOfDevicesProtected(devices.size());
		// Each user is counted once by userName, however many devices they have.
		overview.setNoOfUsersProtected(devices.stream().map(Device::getUserName).distinct().count());
		// Runs that are neither COMPLETED nor FAILED are not counted, and storage adds only
		// completed runs. Runs COMPLETED 10, FAILED 4 and COMPLETED 6 give 2 successful, 1 failed
		// and storage 16.
		for (BackupHistoryElement run : reportDao.getBackupsOfDevices(cloudId, uuids(devices), since)) {
			if (COMPLETED.equals(run.getStatus())) {
				overview.setNoOfSuccessfulBackups(overview.getNoOfSuccessfulBackups() + 1);
				overview.setStorageUsed(overview.getStorageUsed() + run.getSize());
			} else if (FAILED.equals(run.getStatus())) {
				overview.setNoOfFailedBackups(overview.getNoOfFailedBackups() + 1);
			}
		}
		return overview;
	}

	/** Office 365 devices: those of a OneDrive or Outlook osType. */
	private boolean isOffice(Device device) {
		// Compares the enum names ignoring case; a null osType matches neither.
		return Device.TYPE.ONEDRIVE.toString().equalsIgnoreCase(device.getOsType())
				|| Device.TYPE.OUTLOOK.toString().equalsIgnoreCase(device.getOsType());
	}

	private static List<String> uuids(List<Device> devices) {
		return devices.stream().map(Device::getDeviceUUID).collect(Collectors.toList());
	}

	private static ReportQueryElement query(String userName, String deviceName, String startDate, String endDate) {
		// Sets only these four filters; policyNames and paging stay at their defaults.
		ReportQueryElement query = new ReportQueryElement();
		query.setUserName(userName);
		query.setDeviceName(deviceName);
		query.setStartDate(startDate);
		query.setEndDate(endDate);
		return query;
	}

	private List<List<String>> backupHistory(Cloud cloud, ReportQueryElement reportQueryElement) {
		return table(getBackupHistoryElement(cloud, reportQueryElement),
				b -> new Object[] { b.getUserName(), b.getDeviceName(), b.getBackupType(), b.getStatus(),
						time(b.getStartTime()), time(b.getEndTime()), b.getNoOfFiles(), b.getSize() },
				"User", "Device", "Backup type", "Status", "Started", "Ended", "Files", "Size");
	}

	private List<List<String>> noBackupTable(Cloud cloud, ReportQueryElement reportQueryElement) {
		return table(noBackup(cloud.getCloudId(), reportQueryElement),
				b -> new Object[] { b.getUserName(), b.getDeviceName() }, "User", "Device");
	}

	private List<List<String>> restoreHistory(Cloud cloud, ReportQueryElement reportQueryElement) {
		return table(getRestoreHistoryElementForReport(cloud, reportQueryElement),
				r -> new Object[] { r.getUserName(), r.getDeviceName(), r.getStatus(), time(r.getStartTime()),
						time(r.getEndTime()), r.getNoOfFiles(), r.getSize() },
				"User", "Device", "Status", "Started", "Ended", "Files", "Size");
	}

	private List<List<String>> failedJobs(int cloudId, ReportQueryElement reportQueryElement) {
		// Every failed notification the query selects, with a null page, so it is not limited to
		// seven days like the cloudId-only lookup.
		return table(reportDao.getNotifications(cloudId, FAILED, reportQueryElement, null),
				n -> new Object[] { n.getUserName(), n.getDeviceName(), n.getBackupType(), time(n.getStartTime()),
						n.getMessage() },
				"User", "Device", "Backup type", "Started", "Message");
	}

	private static List<List<String>> summaryTable(CloudOverviewElement summary) {
		// Each figure is already an Object[], so the value function returns it as it is. The table
		// has two columns, for example Devices protected and 3.
		return table(List.of(new Object[] { "Users protected", summary.getNoOfUsersProtected() },
				new Object[] { "Devices protected", summary.getNoOfDevicesProtected() },
				new Object[] { "Successful backups", summary.getNoOfSuccessfulBackups() },
				new Object[] { "Failed backups", summary.getNoOfFailedBackups() },
				new Object[] { "Storage used", summary.getStorageUsed() }), figure -> figure, "Figure", "Value");
	}

	/** The overview as the controller's paged query reads it: Office 365 records when the cloud has them enabled. */
	private List<List<String>> backupOverview(Cloud cloud, ReportQueryElement reportQueryElement) {
		// office is true once the cloud holds a customisable detail named for OneDrive or Exchange
		// backup; null details are skipped.
		boolean office = cloud.getCloudCustomisableDetails().stream()
				.anyMatch(detail -> detail != null && ("OneDrive Backup Enabled".equals(detail.getName())
						|| "Exchange Backup Enabled".equals(detail.getName())));
		return table(getAllBackupOverviewElementsByNewQuery(cloud, reportQueryElement, office),
				o -> new Object[] { o.getUserName(), o.getDeviceName(), o.getBackupType(), o.getLastBackupStatus(),
						time(o.getLastBackupTime()), o.getNoOfFiles(), o.getSize() },
				"User", "Device", "Backup type", "Last backup status", "Last backup", "Files", "Size");
	}

	/**
	 * Every daily record of the query; without the Size column when compressed sizes are hidden, and
	 * with the device's latest backup run (its start and status) when that is shown.
	 */
	private List<List<String>> dailyOverview(int cloudId, ReportQueryElement reportQueryElement,
			boolean showLatestBkpInfo, boolean hideCompressedSize) {
		// Filled only when the latest-backup columns are wanted. It is keyed by user and device
		// name because the daily records are matched by those names.
		Map<String, BackupHistoryElement> latest = new HashMap<>();
		if (showLatestBkpInfo) {
			// Empty cloudName and null names give the latest run of every device in the cloud.
			for (BackupHistoryElement run : getLastBackupReport(cloudId, "", null, null)) {
				// Two devices with the same user and device names share a key, and the first,
				// latest run wins.
				latest.putIfAbsent(run.getUserName() + "/" + run.getDeviceName(), run);
			}
		}
		List<List<String>> rows = table(reportDao.getDailyOverview(cloudId, reportQueryElement, null), d -> {
			// A device with no run gets a new, empty BackupHistoryElement, so its row still has
			// seven cells.
			BackupHistoryElement run = latest.getOrDefault(d.getUserName() + "/" + d.getDeviceName(),
					new BackupHistoryElement());
			return new Object[] { d.getUserName(), d.getDeviceName(), time(d.getBackupDate()), d.getNoOfFiles(),
					d.getSize(), time(run.getStartTime()), run.getStatus() };
		}, "User", "Device", "Day", "Files", "Size", "Latest backup", "Latest backup status");
		// The header row goes through the same cuts, so the columns stay aligned with it.
		for (List<String> row : rows) {
			if (!showLatestBkpInfo) {
				// Removes the latest-backup cells at 5 and 6 first; Size at 4 lies before them, so
				// its index does not move. Removing Size first would shift them to 4 and 5, and
				// this range would run past the end. Seven cells become five, then four when Size
				// is also hidden.
				row.subList(5, 7).clear();
			}
			if (hideCompressedSize) {
				// remove(int) drops by position, leaving User, Device, Day, Files and any
				// latest-backup columns.
				row.remove(4);
			}
		}
		return rows;
	}

	private List<List<String>> agentConnections(Cloud cloud, ReportQueryElement reportQueryElement) {
		return table(getLastAgentServerConnectionDetails(cloud, reportQueryElement),
				d -> new Object[] { d.getUserName(), d.getDeviceName(), d.getPolicyName(), time(d.getLastHeardTime()) },
				"User", "Device", "Policy", "Last contact");
	}

	/** The header, then one row of each record's values (blank for null). */
	private static <T> List<List<String>> table(List<T> records, Function<T, Object[]> values, String... header) {
		List<List<String>> rows = new ArrayList<>();
		// The header is copied into an ArrayList because Arrays.asList is fixed-size, and
		// dailyOverview removes cells from every row.
		rows.add(new ArrayList<>(Arrays.asList(header)));
		for (T record : records) {
			// Objects.toString turns null into a blank and numbers into their decimal text. With
			// no records only the header row is returned, which the size() > 1 checks rely on.
			rows.add(Arrays.stream(values.apply(record)).map(value -> Objects.toString(value, ""))
					.collect(Collectors.toCollection(ArrayList::new)));
		}
		return rows;
	}

	/** A UTC time; blank when not set (0). */
	private static String time(long millis) {
		// 86,400,000 ms gives 1970-01-02 00:00; 0 gives a blank cell.
		return millis == 0 ? "" : TIME.format(Instant.ofEpochMilli(millis));
	}

	/**
	 * Writes the rows to the first sheet of an .xls file under the mount point, the header row filled
	 * and bold as the controller's createExcelFile lays it out. False when the file cannot be written.
	 */
	private static boolean excel(String file, List<List<String>> rows) {
		// Both resources close even when writing fails. open() truncates an existing file, so each
		// export replaces the previous one.
		try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = open(file)) {
			HSSFSheet sheet = workbook.createSheet("FIRST SHEET");
			// One header style is shared by every header cell, since .xls workbooks hold a limited
			// number of cell styles.
			HSSFCellStyle headerStyle = workbook.createCellStyle();
			headerStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
			// The fill colour shows only with a pattern; SOLID_FOREGROUND paints the foreground
			// colour.
			headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFFont font = workbook.createFont();
			font.setFontName("Arial");
			font.setFontHeightInPoints((short) 10);
			font.setBold(true);
			headerStyle.setFont(font);
			for (int r = 0; r < rows.size(); r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows.get(r).size(); c++) {
					Cell cell = row.createCell(c);
					cell.setCellValue(rows.get(r).get(c));
					// Only row 0, the header, is styled.
					if (r == 0) {
						cell.setCellStyle(headerStyle);
					}
				}
			}
			workbook.write(out);
			return true;
		} catch (IOException e) {
			// Only IOException is caught; other exceptions reach the caller.
			logger.error("Report file " + file + " not written: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Writes the title and the rows (header first) as lines of equal-width Courier columns on landscape
	 * A4 pages of a PDF file under the mount point. False when the file cannot be written.
	 */
	private static boolean pdf(String file, String title, List<List<String>> rows) {
		// The title is the first line, so lines is never empty and the loop below always opens a
		// first page.
		List<String> lines = new ArrayList<>(List.of(title));
		// Integer division shares 160 characters among the columns: 8 columns get 20 each, while 7
		// get 22 and use 154.
		int width = PDF_LINE / rows.get(0).size();
		for (List<String> row : rows) {
			// Each cell is cut to width − 1 with an ellipsis and padded to width, leaving a space
			// between columns. A 30-character name in a 20-wide column becomes 16 characters plus
			// "...". Characters outside printable ASCII and 0xA0–0xFF become "?", since the
			// standard Courier font cannot encode them and showText would throw.
			lines.add(row.stream().map(cell -> StringUtils.rightPad(StringUtils.abbreviate(cell, width - 1), width))
					.collect(Collectors.joining()).replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?"));
		}
		try (PDDocument document = new PDDocument(); OutputStream out = open(file)) {
			PDPageContentStream text = null;
			for (int i = 0; i < lines.size(); i++) {
				// Every 47th line starts a new page after closing the previous page's stream: 100
				// lines fill pages of 47, 47 and 6.
				if (i % PDF_PAGE_LINES == 0) {
					if (text != null) {
						text.endText();
						text.close();
					}
					// A4 with height and width swapped gives a landscape page of about 842 by 595
					// points.
					PDPage page = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
					document.addPage(page);
					text = new PDPageContentStream(document, page);
					text.beginText();
					// Courier at size 8 is 4.8 points a character, so a 160-character line takes
					// 768 points, inside 842 less the 36-point left margin.
					text.setFont(PDType1Font.COURIER, 8);
					text.setLeading(11);
					// Text starts 36 points from the left and from the top; each newLine then
					// steps down by the leading.
					text.newLineAtOffset(36, page.getMediaBox().getHeight() - 36);
				}
				text.showText(lines.get(i));
				text.newLine();
			}
			// The last page's stream is closed here, since the loop closes a page only when it
			// opens the next.
			text.endText();
			text.close();
			document.save(out);
			return true;
		} catch (IOException e) {
			logger.error("Report file " + file + " not written: " + e.getMessage());
			return false;
		}
	}

	/** The file under the mount point, its folder created when missing. */
	private static OutputStream open(String file) throws IOException {
		// file starts with a slash and is appended to the mount point as text.
		Path path = Paths.get(PCHelperConstant.getPropertyFileValueParacloudMountPoint() + file);
		// createDirectories does nothing when the folder already exists.
		Files.createDirectories(path.getParent());
		// With no options, the stream creates the file or truncates an existing one.
		return Files.newOutputStream(path);
	}
}
