/*
 * Builds the Mongo queries behind the reports. Each public method picks a collection, a date field
 * and a sort, then passes them through criteria, which turns a ReportQueryElement into filters on
 * user, device and time. The result then goes through find, which adds the paging. Policy names
 * are first resolved to user names with a query on the User records. Date strings are converted to
 * epoch milliseconds before they enter a query.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.StatisticsElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

/**
 * The records the reports read, each kind in its own collection of the cloud's database and read as
 * the element a report shows; also the devices and device heartbeats the computed reports start from.
 * <ul>
 * <li>Times are stored as epoch milliseconds (long). A query's startDate and endDate are either
 * "yyyy-MM-dd" (a UTC day; the end day counts whole) or epoch milliseconds; empty leaves that end of
 * the window open. Anything else is a BaseException with status 400.</li>
 * <li>policyNames selects the records of the users mapped to any of the names as backup, Office or
 * sync policy; an empty list selects every user.</li>
 * <li>A page is a zero-based index (a negative one is the first page) of
 * PCHelperConstant.getReportDisplayRecords() records, in the order given and then by id; a null page
 * means every record.</li>
 * </ul>
 */
@Repository
public class ReportDao {

	/** One record per backup run (batch) of a device. */
	public static final String BACKUP_BATCHES = "backupBatches";
	public static final String BACKUP_ATTEMPTS = "backupAttempts";
	public static final String RESTORE_HISTORY = "restoreHistory";
	public static final String RESTORE_EVENTS = "restoreEvents";
	/** Notifications sent for a failed or a delayed (long running) backup. */
	public static final String NOTIFICATION_HISTORY = "notificationHistory";
	/** One record per device, written by the overview job. */
	public static final String BACKUP_OVERVIEW = "backupOverview";
	public static final String DAILY_BACKUP_OVERVIEW = "dailyUserBackupOverview";
	public static final String USER_DEVICE_HISTORY = "userDeviceHistory";
	public static final String MIGRATED_USERS = "migratedUsers";
	/** One record per synced file. */
	public static final String SYNC_OVERVIEW = "syncOverview";
	public static final String STATISTICS = "statistics";
	public static final String REPORT_SCHEDULERS = "reportSchedulers";

	/** Status of a backup batch or a restore; a notification's status is FAILED or DELAYED. */
	public static final String COMPLETED = "COMPLETED";
	public static final String FAILED = "FAILED";
	public static final String RUNNING = "RUNNING";
	public static final String DELAYED = "DELAYED";

	/**
	 * Newest first. find appends _id after it, so records with equal start times keep one order
	 * across pages.
	 */
	private static final Sort LATEST_FIRST = Sort.by(Direction.DESC, "startTime");

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * Every matching batch, newest first, with no paging.
	 */
	public List<BackupHistoryElement> getBackupHistory(int cloudId, ReportQueryElement q) {
		return find(cloudId, criteria(cloudId, q, "startTime"), LATEST_FIRST, null, BackupHistoryElement.class,
				BACKUP_BATCHES);
	}

	/**
	 * Paged like the others; page is an int here, so it is never null and paging always applies.
	 */
	public List<BackupActivityHistoryElement> getBackupActivity(int cloudId, ReportQueryElement q, int page) {
		return find(cloudId, criteria(cloudId, q, "startTime"), LATEST_FIRST, page, BackupActivityHistoryElement.class,
				BACKUP_BATCHES);
	}

	/**
	 * Same selection as the history, counted over the whole collection without paging.
	 */
	public long countBackupHistory(int cloudId, ReportQueryElement q) {
		return template(cloudId).count(query(criteria(cloudId, q, "startTime")), BACKUP_BATCHES);
	}

	/** The UUIDs of the devices with a completed backup that the query selects. */
	public List<String> getBackedUpDevices(int cloudId, ReportQueryElement q) {
		// The completed-status filter is combined with the query's own selection, so policy, user,
		// device and date filters still apply.
		Criteria completed = new Criteria().andOperator(criteria(cloudId, q, "startTime"), where("status").is(COMPLETED));
		// findDistinct returns each UUID once, however many completed batches a device has.
		return template(cloudId).findDistinct(query(completed), "deviceUUID", BACKUP_BATCHES, String.class);
	}

	/** Status, size and device of the backups of the devices that started at or after since. */
	public List<BackupHistoryElement> getBackupsOfDevices(int cloudId, Collection<String> deviceUUIDs, long since) {
		// An empty collection of UUIDs matches nothing; since is inclusive and in epoch
		// milliseconds.
		Query query = query(where("deviceUUID").in(deviceUUIDs).and("startTime").gte(since));
		// Only these fields are read, plus _id, which Mongo returns unless excluded; the other
		// fields of each element stay unset.
		query.fields().include("deviceUUID", "status", "size");
		return template(cloudId).find(query, BackupHistoryElement.class, BACKUP_BATCHES);
	}

	/**
	 * Running backups the query selects, narrowed to a backup type and to the user or device names
	 * that contain searchValue (ignoring case) when these are given.
	 */
	public List<NotificationHistoryElement> getRunningBackups(int cloudId, ReportQueryElement q, String searchValue,
			String backupType, Integer page) {
		return find(cloudId, running(cloudId, q, searchValue, backupType), LATEST_FIRST, page,
				NotificationHistoryElement.class, BACKUP_BATCHES);
	}

	public long countRunningBackups(int cloudId, ReportQueryElement q) {
		// Counts the query's running backups with neither the search text nor the backup type
		// applied.
		return template(cloudId).count(query(running(cloudId, q, null, null)), BACKUP_BATCHES);
	}

	public List<NotificationHistoryElement> getRunningRestores(int cloudId, ReportQueryElement q, Integer page) {
		// Restores use the same running filter, status RUNNING with startTime in the window, on
		// the restore collection.
		return find(cloudId, running(cloudId, q, null, null), LATEST_FIRST, page, NotificationHistoryElement.class,
				RESTORE_HISTORY);
	}

	public long countRunningRestores(int cloudId, ReportQueryElement q) {
		return template(cloudId).count(query(running(cloudId, q, null, null)), RESTORE_HISTORY);
	}

	/** Notifications of one status (FAILED or DELAYED) that the query selects. */
	public List<NotificationHistoryElement> getNotifications(int cloudId, String status, ReportQueryElement q,
			Integer page) {
		Criteria criteria = new Criteria().andOperator(criteria(cloudId, q, "startTime"), where("status").is(status));
		return find(cloudId, criteria, LATEST_FIRST, page, NotificationHistoryElement.class, NOTIFICATION_HISTORY);
	}

	public List<BackupAttemptElement> getBackupAttempts(int cloudId, String batchId) {
		// Every attempt of the batch, in ascending attemptNo order and unpaged; no date window
		// applies.
		return template(cloudId).find(query(where("batchId").is(batchId)).with(Sort.by("attemptNo")),
				BackupAttemptElement.class, BACKUP_ATTEMPTS);
	}

	public List<RestoreHistoryElement> getRestoreHistory(int cloudId, ReportQueryElement q, Integer page) {
		return find(cloudId, criteria(cloudId, q, "startTime"), LATEST_FIRST, page, RestoreHistoryElement.class,
				RESTORE_HISTORY);
	}

	/** Overview records by user and device; those of Office 365 (ONEDRIVE, OUTLOOK) only when office. */
	public List<BackupOverviewElement> getBackupOverview(int cloudId, ReportQueryElement q, boolean office,
			Integer page) {
		// The overview is filtered on lastBackupTime, not startTime, so the window selects devices
		// by their last backup.
		Criteria criteria = criteria(cloudId, q, "lastBackupTime");
		if (!office) {
			// nin also matches records without a backupType field, so those stay in the non-Office
			// overview.
			criteria = new Criteria().andOperator(criteria,
					where("backupType").nin(Device.TYPE.ONEDRIVE.toString(), Device.TYPE.OUTLOOK.toString()));
		}
		return find(cloudId, criteria, Sort.by("userName", "deviceName"), page, BackupOverviewElement.class,
				BACKUP_OVERVIEW);
	}

	public List<DailyUserBackupOverViewElement> getDailyOverview(int cloudId, ReportQueryElement q, Integer page) {
		// Newest day first, then by user and device within each day.
		return find(cloudId, criteria(cloudId, q, "backupDate"),
				Sort.by(Direction.DESC, "backupDate").and(Sort.by("userName", "deviceName")), page,
				DailyUserBackupOverViewElement.class, DAILY_BACKUP_OVERVIEW);
	}

	public long countDailyOverview(int cloudId, ReportQueryElement q) {
		return template(cloudId).count(query(criteria(cloudId, q, "backupDate")), DAILY_BACKUP_OVERVIEW);
	}

	public List<UserDeviceHistoryElement> getUserDeviceHistory(int cloudId, ReportQueryElement q, int page) {
		return find(cloudId, criteria(cloudId, q, "timestamp"), Sort.by(Direction.DESC, "timestamp"), page,
				UserDeviceHistoryElement.class, USER_DEVICE_HISTORY);
	}

	public List<UserMigratedElement> getMigratedUsers(int cloudId, int page) {
		// An empty Criteria matches every migrated user; only paging limits the result.
		return find(cloudId, new Criteria(), Sort.by(Direction.DESC, "migratedTime"), page, UserMigratedElement.class,
				MIGRATED_USERS);
	}

	public long countMigratedUsers(int cloudId) {
		return template(cloudId).count(new Query(), MIGRATED_USERS);
	}

	public List<SyncOverviewElement> getSyncFiles(int cloudId, ReportQueryElement q) {
		return find(cloudId, criteria(cloudId, q, "startTime"), LATEST_FIRST, null, SyncOverviewElement.class,
				SYNC_OVERVIEW);
	}

	public List<StatisticsElement> getStatistics(int cloudId, ReportQueryElement q) {
		// A null dateField leaves out the window, so statistics are selected by users, user,
		// device name and UUID only.
		return find(cloudId, criteria(cloudId, q, null), Sort.by("userName", "deviceName", "fileType"), null,
				StatisticsElement.class, STATISTICS);
	}

	/** Schedules of a report (any when schedulerName is empty), the one of that id when id is given. */
	public List<ReportSchedulerElement> getReportSchedulers(int cloudId, String schedulerName, String id) {
		Query query = new Query();
		// With both arguments empty the query has no filter and every schedule is returned.
		if (!StringUtils.isEmpty(schedulerName)) {
			query.addCriteria(where("schedulerName").is(schedulerName));
		}
		if (!StringUtils.isEmpty(id)) {
			query.addCriteria(where("id").is(id));
		}
		return template(cloudId).find(query, ReportSchedulerElement.class, REPORT_SCHEDULERS);
	}

	/** Inserts a schedule without an id (it gets one) and replaces the stored one of the same id. */
	public void saveReportScheduler(int cloudId, ReportSchedulerElement scheduler) {
		template(cloudId).save(scheduler, REPORT_SCHEDULERS);
	}

	public void deleteReportScheduler(int cloudId, String id) {
		template(cloudId).remove(query(where("id").is(id)), ReportSchedulerElement.class, REPORT_SCHEDULERS);
	}

	/** The latest restore event of the device, on the folder when one is given; null when none. */
	public RestoreEventsElement getRestoreEvent(int cloudId, String deviceUUID, String folder) {
		// Descending _id serves as newest first, which holds for generated ObjectIds since they
		// begin with their creation second; findOne takes that first record.
		Query query = query(where("deviceUUID").is(deviceUUID)).with(Sort.by(Direction.DESC, "_id"));
		if (!StringUtils.isEmpty(folder)) {
			// fileElement.fileCompletePath reaches into the embedded file element, and the folder
			// must match exactly.
			query.addCriteria(where("fileElement.fileCompletePath").is(folder));
		}
		return template(cloudId).findOne(query, RestoreEventsElement.class, RESTORE_EVENTS);
	}

	/** The latest restore progress of the device; null when none. */
	public RestoreProgressEvents getRestoreProgress(int cloudId, String deviceUUID) {
		return template(cloudId).findOne(
				query(where("deviceUUID").is(deviceUUID)).with(Sort.by(Direction.DESC, "id")), RestoreProgressEvents.class);
	}

	/** Devices of the users, user and device names the query selects (not its dates), by device name. */
	public List<Device> getDevices(int cloudId, ReportQueryElement q, Integer page) {
		// A null collection makes find use the collection mapped to Device; a null dateField keeps
		// the dates out.
		return find(cloudId, criteria(cloudId, q, null), Sort.by("deviceName"), page, Device.class, null);
	}

	/** Heartbeat records of the devices whose last contact falls in the query's window. */
	public List<DeviceBackupOverView> getDeviceHeartbeats(int cloudId, Collection<String> deviceUUIDs,
			ReportQueryElement q) {
		// Here the query's dates filter lastHeardTime. Its user and device filters are not used,
		// only the given UUIDs.
		Criteria criteria = window("lastHeardTime", q);
		Criteria devices = where("deviceUUID").in(deviceUUIDs);
		// Without a window only the device filter applies; with one, both must hold.
		return template(cloudId).find(query(criteria == null ? devices : new Criteria().andOperator(devices, criteria)),
				DeviceBackupOverView.class);
	}

	private MongoTemplate template(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId);
	}

	private <T> List<T> find(int cloudId, Criteria criteria, Sort sort, Integer page, Class<T> type,
			String collection) {
		// _id is always appended as the last sort key, so records tied on the given keys keep one
		// order and pages neither repeat nor skip them.
		Query query = query(criteria).with(sort.and(Sort.by("_id")));
		if (page != null) {
			int size = PCHelperConstant.getReportDisplayRecords();
			// Page 3 with 25 records a page skips 75 and returns records 76 to 100; the long cast
			// keeps a large page from overflowing int.
			query.skip((long) Math.max(page, 0) * size).limit(size);
		}
		MongoTemplate template = template(cloudId);
		// An explicit collection name wins; otherwise the type's mapped collection is used.
		return template.find(query, type, collection == null ? template.getCollectionName(type) : collection);
	}

	/** What the query selects: its users, user, device name and UUID, and dateField in its window. */
	private Criteria criteria(int cloudId, ReportQueryElement q, String dateField) {
		List<Criteria> all = new ArrayList<>();
		if (!CollectionUtils.isEmpty(q.getPolicyNames())) {
			// When the policies map to no user, in over an empty list matches nothing, so the
			// report comes back empty rather than unfiltered.
			all.add(where("userName").in(usersOfPolicies(cloudId, q.getPolicyNames())));
		}
		if (!StringUtils.isEmpty(q.getUserName())) {
			all.add(where("userName").is(q.getUserName()));
		}
		if (!StringUtils.isEmpty(q.getDeviceName())) {
			all.add(where("deviceName").is(q.getDeviceName()));
		}
		if (!StringUtils.isEmpty(q.getDeviceUUID())) {
			all.add(where("deviceUUID").is(q.getDeviceUUID()));
		}
		Criteria window = dateField == null ? null : window(dateField, q);
		if (window != null) {
			all.add(window);
		}
		// With no filter at all, the empty Criteria matches every record.
		return all.isEmpty() ? new Criteria() : new Criteria().andOperator(all);
	}

	private Criteria running(int cloudId, ReportQueryElement q, String searchValue, String backupType) {
		// Copied into an ArrayList because List.of is immutable and the search and type filters
		// are added below.
		List<Criteria> all = new ArrayList<>(List.of(criteria(cloudId, q, "startTime"), where("status").is(RUNNING)));
		if (!StringUtils.isEmpty(searchValue)) {
			// Pattern.quote makes the text literal, so a search for a.b matches only that
			// substring, not any character between a and b. The case-insensitive flag is carried
			// into the Mongo regex.
			Pattern search = Pattern.compile(Pattern.quote(searchValue), Pattern.CASE_INSENSITIVE);
			all.add(new Criteria().orOperator(where("userName").regex(search), where("deviceName").regex(search)));
		}
		if (!StringUtils.isEmpty(backupType)) {
			all.add(where("backupType").is(backupType));
		}
		return new Criteria().andOperator(all);
	}

	private List<String> usersOfPolicies(int cloudId, List<String> policyNames) {
		// A user is selected when its backup, Office or sync policy name is in the list.
		Query query = query(new Criteria().orOperator(where("policyName").in(policyNames),
				where("odbPolicyName").in(policyNames), where("syncPolicyName").in(policyNames)));
		// Only userName is read from each User.
		query.fields().include("userName");
		return template(cloudId).find(query, User.class).stream().map(User::getUserName).collect(Collectors.toList());
	}

	/** dateField between the query's startDate and endDate; null when both are empty. */
	private static Criteria window(String dateField, ReportQueryElement q) {
		Long start = time(q.getStartDate(), false);
		Long end = time(q.getEndDate(), true);
		if (start == null && end == null) {
			return null;
		}
		Criteria window = where(dateField);
		// Either bound may be missing, giving a one-sided range with only gte or lte; both bounds
		// are inclusive.
		if (start != null) {
			window.gte(start);
		}
		if (end != null) {
			window.lte(end);
		}
		return window;
	}

	private static Long time(String date, boolean end) {
		if (StringUtils.isEmpty(date)) {
			return null;
		}
		// A string of digits only is taken as epoch milliseconds. A sign or a decimal point is not
		// numeric, so such a value falls through to the date parse, which fails with 400.
		if (StringUtils.isNumeric(date)) {
			return Long.valueOf(date);
		}
		try {
			LocalDate day = LocalDate.parse(date);
			// For an end day D this is the start of D+1 in UTC less one millisecond, which is D's
			// last millisecond, so records from the whole day pass lte. A start day gives D's
			// first millisecond.
			return (end ? day.plusDays(1) : day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() - (end ? 1 : 0);
		} catch (DateTimeParseException e) {
			// Any text that cannot be parsed becomes a 400 BaseException naming the bad value.
			throw new BaseException("Invalid date " + date, HttpServletResponse.SC_BAD_REQUEST);
		}
	}
}
