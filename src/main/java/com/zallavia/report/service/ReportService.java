/*
 * Declares every report a controller can ask of one cloud; ReportServiceImpl implements them over
 * ReportDao and UserDao. Most reports come as a family: a paged list for the screen with a count
 * of what it pages, an unpaged list, and Excel and PDF writers. The writers rebuild the unpaged
 * rows themselves from the request's query. A file therefore holds every record the filters
 * select, not only the page on screen. Paging and empty-result rules differ between methods, as
 * each comment states.
 */
package com.zallavia.report.service;

import java.util.List;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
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
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;

/**
 * The reports of a cloud. A ReportQueryElement filters by its policyNames (empty: every user), user
 * name, device name and its startDate/endDate window (see ReportDao for the date forms). Methods
 * whose callers page the result themselves return every record; the others return one page, of the
 * index named in their comment, and the count beside each counts what its list pages through.
 * cloudName is never used. The create and generate methods write the Excel or PDF file of a report
 * (the rows of its query, for the same filters) to a fixed file under the mount point, and give true
 * when it was written.
 */
public interface ReportService {

	/** Backup runs, latest first: every record. */
	List<BackupHistoryElement> getBackupHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * Writes BackupHistory.xls from the same unpaged rows getBackupHistoryElement returns. An
	 * empty history gives a header-only file and still true.
	 */
	boolean createExcelBkpHistory(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * The PDF of those rows, BackupHistory.pdf. Here the query comes before the cloud, the reverse
	 * of the Excel method.
	 */
	boolean createPdfForBackupHistory(ReportQueryElement reportQueryElement, Cloud cloud);

	/** The latest backup run of each device of the user or device given (every device when empty). */
	List<BackupHistoryElement> getLastBackupReport(int cloudId, String cloudName, String userName, String deviceName);

	/** Devices with no completed backup in the window: every record. */
	List<BackupHistoryElement> getNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement);

	/**
	 * The size of the list getNoBackup returns for the same query, found by building that whole
	 * list again.
	 */
	long getNoBackupTotalCount(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * SystemsWithoutBackup.xls. When no device qualifies it gives false and leaves any earlier
	 * file untouched.
	 */
	boolean createExcelForNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement);

	/**
	 * SystemsWithoutBackup.pdf, written header-only when no device qualifies.
	 */
	boolean createPdfForNoBackupHistory(ReportQueryElement reportQueryElement, Cloud cloud);

	/** All backup runs of the query's deviceUUID, whatever their time. */
	long getCountOfBackupHistoryWithoutTime(Cloud cloud, ReportQueryElement reportQueryElement);

	/** Page skipValue of the device's history. */
	List<UserDeviceHistoryElement> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName,
			int skipValue);

	/** Page skipValue of the user's history. */
	List<UserDeviceHistoryElement> getUserHistoryElement(int cloudId, String cloudName, String userName,
			int skipValue);

	/** Page skipValue of the restores. */
	List<RestoreHistoryElement> getRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * RestoreHistory.xls, built from getRestoreHistoryElementForReport, so it holds every restore
	 * rather than one page.
	 */
	boolean createRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * RestoreHistory.pdf of the same rows; a header-only file when there are none.
	 */
	boolean createPdfForUserInfoRestoreHistory(Cloud cloud, ReportQueryElement reportQueryElement);

	/** The restores: every record. */
	List<RestoreHistoryElement> getRestoreHistoryElementForReport(Cloud cloud, ReportQueryElement reportQueryElement);

	/** Page skipValue of the delayed backups, in delayedNotificationHistoryElements. */
	NotificationElementList getLongBkpNotificationHistoryElement(int cloudId, String cloudName, String startDate,
			String endDate, String userName, String deviceName, int skipValue);

	/** Page skipValue of the running backups, in currentBatchElements. */
	NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId, String cloudName, String startDate,
			String endDate, String userName, String deviceName, int skipValue);

	/**
	 * Page pageNo of the running backups of the backup type, in currentBatchElements; with a
	 * searchValue, every running backup whose user or device name contains it.
	 */
	NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement, String searchValue, String backupType);

	/** Page skipValue of the failed backups, in notificationHistoryElementList. */
	NotificationElementList getFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement);

	/** The failed backups of the last seven days. */
	List<NotificationHistoryElement> getFailedNotificationHistoryElement(int cloudId, String cloudName);

	/**
	 * FailedJobs.xls of every failed backup the query selects, not just the last seven days.
	 */
	boolean createFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * FailedJobs.pdf of the same rows; this method takes a cloudId instead of a Cloud.
	 */
	boolean createPdfForFailedJobNotificationHistory(int cloudId, ReportQueryElement reportQueryElement);

	/** The failed backups, in notificationHistoryElementList: every record. */
	NotificationElementList getFailedNotificationHistoryElementForReport(Cloud cloud,
			ReportQueryElement reportQueryElement);

	/** The running backups, whatever their backup type. */
	long getAllBackupBatchCountForStatus(int cloudId, ReportQueryElement reportQueryElement);

	/** Page pageNo of the running restores, in currentBatchElements. */
	NotificationElementList getCurrentRestoreNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement);

	/**
	 * The running restores that getCurrentRestoreNotificationHistoryElement pages through.
	 */
	long getAllRestoreCountForStatus(int cloudId, ReportQueryElement reportQueryElement);

	/** Users, devices, backups and storage of the endpoint (not Office 365) devices. */
	CloudOverviewElement getCloudOverviewElement(Cloud cloud, String cloudName);

	/** The same figures over every device. */
	CloudOverviewElement getCloudOverviewElementForSize(int cloudId, String cloudName);

	/** The same figures over the server devices (an osType naming a server). */
	CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName);

	/** The same figures over the Office 365 (OneDrive and Outlook) devices. */
	CloudOverviewElement getOdbCloudOverviewElement(Cloud cloud, String cloudName);

	/** The same figures over the devices of the query's users, for the backups of its last noOfDays days (0: all). */
	CloudOverviewElement getBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * BackupSummary.xls with one row per figure of getBackupSummary: users, devices, successful
	 * and failed backups, and storage.
	 */
	boolean createExcelBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * Only noOfDays is given, so the summary has no policy filter and covers every user.
	 */
	boolean createPDFBackupSummary(Cloud cloud, int noOfDays);

	/** Page skipValue of the devices of the user or device given, with the size of their completed backups. */
	List<StorageInfoElement> getStorageInfoElements(int cloudId, String cloudName, String userName, String deviceName,
			int skipValue);

	/** The daily overview records that getDailyUserBackupOverview pages through. */
	long getCountStorageUtilizeReport(Cloud cloud, ReportQueryElement reportQueryElement);

	/** Page skipValue of the daily overview, latest day first. */
	List<DailyUserBackupOverViewElement> getDailyUserBackupOverview(Cloud cloud, ReportQueryElement reportQueryElement);

	/** Page pageIndex of the migrated users, latest first. */
	List<UserMigratedElement> getAllMigratedUsers(int cloudId, int pageIndex);

	/**
	 * The migrated users that getAllMigratedUsers pages through.
	 */
	long countAllMigratedUsers(int cloudId);

	/** Page skipValue of the backup overview of the user (every user when empty). */
	List<BackupOverviewElement> getAllBackupOverviewElements(int cloudId, String cloudName, String userName,
			int skipValue);

	/** Page skipValue of the backup overview; every record when all. */
	List<BackupOverviewElement> getAllBackupOverviewElements(Cloud cloud, int skipValue, boolean all);

	/** Page skipValue of the backup overview; Office 365 records only when odbOrExchange. */
	List<BackupOverviewElement> getAllBackupOverviewElementsByQuery(Cloud cloud, ReportQueryElement reportQueryElement,
			boolean odbOrExchange, int skipValue);

	/** The backup overview, every record; Office 365 records only when odbOrExchange. */
	List<BackupOverviewElement> getAllBackupOverviewElementsByNewQuery(Cloud cloud,
			ReportQueryElement reportQueryElement, boolean odbOrExchange);

	/**
	 * Written as ExcelSheet.xls under /bkpOverview, not /reports. The cloud's customisable details
	 * decide whether Office 365 records are read.
	 */
	boolean createExcelForBackupOverview(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * BackupOverview.pdf under /reports, from the same rows as the Excel file.
	 */
	boolean createPdfForBackupOverview(ReportQueryElement reportQueryElement, Cloud cloud);

	/** Synced files and their size, and the users enabled for sync. */
	SyncOverviewElement getSyncOverview(int cloudId, Cloud cloud);

	/** The files synced in the window, latest first. */
	List<SyncOverviewElement> getSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate);

	/**
	 * SyncOverview.xls of every synced file, with no date window.
	 */
	boolean createExcelForSyncOverview(int cloudId);

	/**
	 * SyncOverview.xls of the files synced in the window. Both forms write to the same file name,
	 * so each replaces the other's output.
	 */
	boolean createExcelForSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate);

	/**
	 * DailyBackupOverview.xls. showLatestBkpInfo adds the start and status of the device's latest
	 * run, and hideCompressedSize drops the Size column. Gives false and writes no file when there
	 * are no records.
	 */
	boolean createExcelForDailyBkpOverview(Cloud cloud, ReportQueryElement reportQueryElement,
			boolean showLatestBkpInfo, boolean hideCompressedSize);

	/**
	 * The PDF of those rows, written even when there are none. This method takes a cloudId and
	 * puts the query first.
	 */
	boolean createPdfForUserDailyBkpOverviewReport(ReportQueryElement reportQueryElement, int cloudId,
			boolean showLatestBkpInfo, boolean hideCompressedSize);

	/** Devices with their policy and last contact in the window, by device name: every record. */
	List<DevicePolicyDetailsElement> getLastAgentServerConnectionDetails(Cloud cloud,
			ReportQueryElement reportQueryElement);

	/**
	 * AgentServerConnection.xls of the rows getLastAgentServerConnectionDetails returns; devices
	 * with no contact in the window are absent.
	 */
	boolean generateReportForAgentLastServerConection(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * AgentServerConnection.pdf of the same rows.
	 */
	boolean createPdfForAgentToServerConnectionReport(Cloud cloud, ReportQueryElement reportQueryElement);

	/** Schedules of the report, only the one of that id when id is given. */
	List<ReportSchedulerElement> getReportConfigBySchedulerName(int cloudId, String schedulerName, String id);

	/**
	 * Stores a new schedule (without id) as created by the user, or replaces the stored one of its id,
	 * keeping its creator; false when there is no schedule of that id.
	 */
	boolean saveReportConfigByScheduler(int cloudId, ReportSchedulerElement reportSchedulerElement, User user);

	/**
	 * Deletes the stored schedule with that id through ReportDao.
	 */
	void deleteReportSchedulerById(int cloudId, String id);

	/** The device's latest restore progress; null when no restore has started. */
	RestoreProgressEvents getRestoreEventProgressByUUID(int cloudId, String deviceUUID);

	/** The device's latest restore event, on the folder when one is given; null when none. */
	RestoreEventsElement getRestoreEventByUUIDAndFolder(int cloudId, String deviceUUID, String folder);
}
