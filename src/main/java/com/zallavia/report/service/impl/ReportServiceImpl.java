package com.zallavia.report.service.impl;

import static com.zallavia.pcbd.dao.ReportDao.COMPLETED;
import static com.zallavia.pcbd.dao.ReportDao.DELAYED;
import static com.zallavia.pcbd.dao.ReportDao.FAILED;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Resource;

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
import org.springframework.stereotype.Service;

/**
 * Reports read from the stored report records, or computed from the stored devices and backup runs.
 * The Excel and PDF files are not written yet: their methods throw UnsupportedOperationException
 * and name the query whose rows they will write.
 */
@Service
public class ReportServiceImpl implements ReportService {

	private static final long DAY = 24L * 60 * 60 * 1000;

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
		throw notYet("getBackupHistoryElement");
	}

	@Override
	public boolean createPdfForBackupHistory(ReportQueryElement reportQueryElement, Cloud cloud) {
		throw notYet("getBackupHistoryElement");
	}

	@Override
	public List<BackupHistoryElement> getLastBackupReport(int cloudId, String cloudName, String userName,
			String deviceName) {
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
		return noBackup(cloud.getCloudId(), reportQueryElement).size();
	}

	@Override
	public boolean createExcelForNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement) {
		throw notYet("getNoBackup");
	}

	@Override
	public boolean createPdfForNoBackupHistory(ReportQueryElement reportQueryElement, Cloud cloud) {
		throw notYet("getNoBackup");
	}

	@Override
	public long getCountOfBackupHistoryWithoutTime(Cloud cloud, ReportQueryElement reportQueryElement) {
		ReportQueryElement device = new ReportQueryElement();
		device.setDeviceUUID(reportQueryElement.getDeviceUUID());
		return reportDao.countBackupHistory(cloud.getCloudId(), device);
	}

	@Override
	public List<UserDeviceHistoryElement> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName,
			int skipValue) {
		return reportDao.getUserDeviceHistory(cloudId, query(null, deviceName, null, null), skipValue);
	}

	@Override
	public List<UserDeviceHistoryElement> getUserHistoryElement(int cloudId, String cloudName, String userName,
			int skipValue) {
		return reportDao.getUserDeviceHistory(cloudId, query(userName, null, null, null), skipValue);
	}

	@Override
	public List<RestoreHistoryElement> getRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		return reportDao.getRestoreHistory(cloud.getCloudId(), reportQueryElement, reportQueryElement.getSkipValue());
	}

	@Override
	public boolean createRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		throw notYet("getRestoreHistoryElementForReport");
	}

	@Override
	public boolean createPdfForUserInfoRestoreHistory(Cloud cloud, ReportQueryElement reportQueryElement) {
		throw notYet("getRestoreHistoryElementForReport");
	}

	@Override
	public List<RestoreHistoryElement> getRestoreHistoryElementForReport(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		return reportDao.getRestoreHistory(cloud.getCloudId(), reportQueryElement, null);
	}

	@Override
	public NotificationElementList getLongBkpNotificationHistoryElement(int cloudId, String cloudName,
			String startDate, String endDate, String userName, String deviceName, int skipValue) {
		NotificationElementList list = new NotificationElementList();
		list.setDelayedNotificationHistoryElements(reportDao.getNotifications(cloudId, DELAYED,
				query(userName, deviceName, startDate, endDate), skipValue));
		return list;
	}

	@Override
	public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId, String cloudName,
			String startDate, String endDate, String userName, String deviceName, int skipValue) {
		NotificationElementList list = new NotificationElementList();
		list.setCurrentBatchElements(reportDao.getRunningBackups(cloudId,
				query(userName, deviceName, startDate, endDate), null, null, skipValue));
		return list;
	}

	@Override
	public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement, String searchValue, String backupType) {
		NotificationElementList list = new NotificationElementList();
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
		String weekAgo = String.valueOf(System.currentTimeMillis() - 7 * DAY);
		return reportDao.getNotifications(cloudId, FAILED, query(null, null, weekAgo, null), null);
	}

	@Override
	public boolean createFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		throw notYet("getFailedNotificationHistoryElementForReport");
	}

	@Override
	public boolean createPdfForFailedJobNotificationHistory(int cloudId, ReportQueryElement reportQueryElement) {
		throw notYet("getFailedNotificationHistoryElementForReport");
	}

	@Override
	public NotificationElementList getFailedNotificationHistoryElementForReport(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		NotificationElementList list = new NotificationElementList();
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
		return overview(cloud.getCloudId(), new ReportQueryElement(), device -> !isOffice(device), 0);
	}

	@Override
	public CloudOverviewElement getCloudOverviewElementForSize(int cloudId, String cloudName) {
		return overview(cloudId, new ReportQueryElement(), device -> true, 0);
	}

	@Override
	public CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName) {
		return overview(cloudId, new ReportQueryElement(),
				device -> StringUtils.containsIgnoreCase(device.getOsType(), "server"), 0);
	}

	@Override
	public CloudOverviewElement getOdbCloudOverviewElement(Cloud cloud, String cloudName) {
		return overview(cloud.getCloudId(), new ReportQueryElement(), this::isOffice, 0);
	}

	@Override
	public CloudOverviewElement getBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement) {
		ReportQueryElement users = new ReportQueryElement();
		users.setPolicyNames(reportQueryElement.getPolicyNames());
		int days = reportQueryElement.getNoOfDays();
		return overview(cloud.getCloudId(), users, device -> true,
				days > 0 ? System.currentTimeMillis() - days * DAY : 0);
	}

	@Override
	public boolean createExcelBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement) {
		throw notYet("getBackupSummary");
	}

	@Override
	public boolean createPDFBackupSummary(Cloud cloud, int noOfDays) {
		throw notYet("getBackupSummary");
	}

	@Override
	public List<StorageInfoElement> getStorageInfoElements(int cloudId, String cloudName, String userName,
			String deviceName, int skipValue) {
		List<Device> devices = reportDao.getDevices(cloudId, query(userName, deviceName, null, null), skipValue);
		Map<String, Long> stored = new HashMap<>();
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
		throw notYet("getAllBackupOverviewElementsByNewQuery");
	}

	@Override
	public boolean createPdfForBackupOverview(ReportQueryElement reportQueryElement, Cloud cloud) {
		throw notYet("getAllBackupOverviewElementsByNewQuery");
	}

	@Override
	public SyncOverviewElement getSyncOverview(int cloudId, Cloud cloud) {
		List<SyncOverviewElement> files = reportDao.getSyncFiles(cloudId, new ReportQueryElement());
		SyncOverviewElement overview = new SyncOverviewElement();
		overview.setNoOfFiles(files.size());
		overview.setSize(files.stream().mapToLong(SyncOverviewElement::getSize).sum());
		overview.setNoOfUsers(userDao.countOfPresentSyncUsers(cloudId, null, false));
		return overview;
	}

	@Override
	public List<SyncOverviewElement> getSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate) {
		return reportDao.getSyncFiles(cloudId, query(null, null, startDate, endDate));
	}

	@Override
	public boolean createExcelForSyncOverview(int cloudId) {
		throw notYet("getSyncOverview");
	}

	@Override
	public boolean createExcelForSyncOverview(int cloudId, Cloud cloud, String startDate, String endDate) {
		throw notYet("getSyncOverview");
	}

	@Override
	public boolean createExcelForDailyBkpOverview(Cloud cloud, ReportQueryElement reportQueryElement,
			boolean showLatestBkpInfo, boolean hideCompressedSize) {
		throw notYet("ReportDao.getDailyOverview with a null page");
	}

	@Override
	public boolean createPdfForUserDailyBkpOverviewReport(ReportQueryElement reportQueryElement, int cloudId,
			boolean showLatestBkpInfo, boolean hideCompressedSize) {
		throw notYet("ReportDao.getDailyOverview with a null page");
	}

	@Override
	public List<DevicePolicyDetailsElement> getLastAgentServerConnectionDetails(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		int cloudId = cloud.getCloudId();
		List<Device> devices = reportDao.getDevices(cloudId, reportQueryElement, null);
		Map<String, DeviceBackupOverView> heartbeats = reportDao
				.getDeviceHeartbeats(cloudId, uuids(devices), reportQueryElement).stream()
				.collect(Collectors.toMap(DeviceBackupOverView::getDeviceUUID, heartbeat -> heartbeat, (a, b) -> a));
		List<DevicePolicyDetailsElement> rows = new ArrayList<>();
		for (Device device : devices) {
			DeviceBackupOverView heartbeat = heartbeats.get(device.getDeviceUUID());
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
		throw notYet("getLastAgentServerConnectionDetails");
	}

	@Override
	public boolean createPdfForAgentToServerConnectionReport(Cloud cloud, ReportQueryElement reportQueryElement) {
		throw notYet("getLastAgentServerConnectionDetails");
	}

	@Override
	public List<ReportSchedulerElement> getReportConfigBySchedulerName(int cloudId, String schedulerName, String id) {
		return reportDao.getReportSchedulers(cloudId, schedulerName, id);
	}

	@Override
	public boolean saveReportConfigByScheduler(int cloudId, ReportSchedulerElement reportSchedulerElement, User user) {
		if (StringUtils.isEmpty(reportSchedulerElement.getId())) {
			reportSchedulerElement.setCreatedBy(user.getUserName());
		} else {
			List<ReportSchedulerElement> stored = reportDao.getReportSchedulers(cloudId, null,
					reportSchedulerElement.getId());
			if (stored.isEmpty()) {
				return false;
			}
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
		Set<String> backedUp = new HashSet<>(reportDao.getBackedUpDevices(cloudId, reportQueryElement));
		List<BackupHistoryElement> rows = new ArrayList<>();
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
		List<Device> devices = reportDao.getDevices(cloudId, users, null).stream().filter(test)
				.collect(Collectors.toList());
		CloudOverviewElement overview = new CloudOverviewElement();
		overview.setNoOfDevicesProtected(devices.size());
		overview.setNoOfUsersProtected(devices.stream().map(Device::getUserName).distinct().count());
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
		return Device.TYPE.ONEDRIVE.toString().equalsIgnoreCase(device.getOsType())
				|| Device.TYPE.OUTLOOK.toString().equalsIgnoreCase(device.getOsType());
	}

	private static List<String> uuids(List<Device> devices) {
		return devices.stream().map(Device::getDeviceUUID).collect(Collectors.toList());
	}

	private static ReportQueryElement query(String userName, String deviceName, String startDate, String endDate) {
		ReportQueryElement query = new ReportQueryElement();
		query.setUserName(userName);
		query.setDeviceName(deviceName);
		query.setStartDate(startDate);
		query.setEndDate(endDate);
		return query;
	}

	private static UnsupportedOperationException notYet(String rows) {
		return new UnsupportedOperationException("The report file is not written yet; its rows are those of " + rows);
	}
}
