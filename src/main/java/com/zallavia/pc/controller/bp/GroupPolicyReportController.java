/*
 * Serves the reporting endpoints of a cloud: backup, restore, failure and no-backup histories,
 * storage and overview summaries, Excel and PDF exports, report schedules and restore progress.
 * Nearly every handler follows one path: it validates the path cloud name through LicenseService,
 * switches to the stored cloud name and id, and authorizes the token header into a fresh User. It
 * then widens the ReportQueryElement with a read-only admin's own policies, calls ReportService
 * (or BackupService or AlertHistoryService), and maps the outcome to an HTTP status. Older
 * handlers return a ModelAndView for the jsonview view, or return nothing for exports, where the
 * status alone carries the result. The versioned handlers return toJSON output with paging
 * metadata. Paging is either left to the service through skip values and page numbers, or done in
 * memory by getPage over the full result, and the controller keeps no per-request state in its
 * fields.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.AlertHistoryService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.AlertHistoryElement;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupActivityHistoryResponse;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewResponse;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsResponse;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationElementResponse;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.ResponseElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.paracloud.element.RestoreProgressEventsElement;
import com.zallavia.paracloud.element.StatisticsElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.paracloud.element.SyncOverviewListElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;
import com.zallavia.psc.service.UserAndDeviceStatisticService;
import com.zallavia.report.service.ReportService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * This class acts as controller for group policy reports.
 * <li>getUserInfoBackupHistory method is used to get user info for backup
 * history.
 * <li>getUserInfoDeviceHistory method is used to get user info for device data.
 * <li>getUserInfoHistory method is used to get user info for history
 * <li>getUserInfoRestoreHistory method is used to get user info for restore
 * history
 * <li>getLongBackupNotificationHistory method is getting the notification data.
 */
@Controller
public class GroupPolicyReportController extends BaseController {

	/**
	 * One logger shared by all handlers; most failures are logged twice, the whole exception at
	 * trace level and only its message at error level, so the stack context is visible only when
	 * trace logging is on.
	 */
	private static Logger logger = LoggerFactory.getLogger(GroupPolicyReportController.class);

	/**
	 * Checks the path cloud name on every request and supplies per-cloud properties read later,
	 * such as the report row count, the mount path of the installed-version file and the two flags
	 * passed to the daily overview exports.
	 */
	@Autowired
	private LicenseService licenseService;

	/**
	 * Used only by getAlertHistory, which reads its filters from headers and does no authorization
	 * step of its own.
	 */
	@Autowired
	private AlertHistoryService alertHistoryService;
   
	/**
	 * Does nearly all loading, counting and Excel or PDF generation; the handlers here only
	 * assemble the query, call it and turn its result into a status code.
	 */
	@Autowired
	private ReportService reportService;

	@Autowired
	private UserAndDeviceStatisticService userAndDeviceStatisticService;

	/**
	 * Supplies statistics, the backup-activity batches of a device and the attempts of one batch;
	 * unlike the other injected services this field is package-private.
	 */
	@Autowired
	BackupService backupService;

	/**
	 * Writes the audit record that follows a successful schedule deletion in
	 * deleteReportScheduler.
	 */
	@Autowired
	private AuditHistoryService auditHistoryService;
	
	/**
	 * Request header names that the GET endpoints read their filters from, since those endpoints
	 * take no request body; a header that is missing reaches the service as null.
	 */
	private static final String USER_NAME = "userName";
	private static final String DEVICE_NAME = "deviceName";
	/**
	 * The date headers are passed on as raw strings; nothing in this controller parses or checks
	 * their format or order.
	 */
	private static final String START_DATE = "startDate";
	private static final String END_DATE = "endDate";
	/**
	 * This prefix is reused by many unrelated handlers, not only backup policy ones, so a log line
	 * starting with it does not alone identify the endpoint that failed.
	 */
	private static final String ERROR_FAILED_TO_LOAD_BACKUPPOLICY = "Error failed to load BackupPolicy ...";
	/**
	 * Header holding the skip value; it is read with getIntHeader, which by the servlet contract
	 * gives -1 when the header is absent and throws NumberFormatException when the text is not an
	 * integer.
	 */
	private static final String SKIP_VALUE = "skipValue";
	private static final String CALLING_LOAD_FAILED_JOB_NOTIFICATION_HISTORY = "calling load FailedJobNotificationHistory ... ";
	private static final String END_OF_LOADING_FAILED_JOB_NOTIFICATION_HISTORY = "end of loading FailedJobNotificationHistory ...";
	private static final String CALLING_LOAD_GET_CLOUD_OVERVIEW = "calling load getCloudOverview ... ";
	private static final String ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW = "Error failed to load getCloudOverview ...";
	private static final String END_OF_LOADING_GET_CLOUD_OVERVIEW = "end of loading getCloudOverview ...";
	/**
	 * Logged when checkLicense rejects the cloud name in the handlers that return without setting
	 * any status of their own.
	 */
	private static final String INVALID_CLOUD_NAME = "Invalid cloud name ....";
	/**
	 * Besides prefixing logs, this fixed text is sent as the errorMessage response header on
	 * failure, so clients never see the underlying exception message.
	 */
	private static final String EXCEPTION = "Exception ";
	/**
	 * Response header carrying the overview job time, filled from the first overview element or,
	 * when the list is empty, from the current time in epoch milliseconds.
	 */
	private static final String OVER_VIEW_JOB_TIME = "overViewJobTime";
	private static final String ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH = "Error failed to load report/sync/overview/search/ ...";
	private static final String ERROR_FAILED_TO_LOAD_REPORT_DAILY_BKPOVERVIEW_EXCEL = "Error failed to load report daily/bkpoverview/excel/ ...";
	private static final String DATES = " dates .........";
	private static final String ERROR_FAILED_TO_LOAD_BACKUP_HISTORY = "Error failed to load getNoBackupHistory ...";

	/**
	 * 
	 * This method is used to get user info for backup history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the user info for backup history
	 */

	@RequestMapping(value = "cloud/{cloudName}/report/userinfo/backupHistory", method = RequestMethod.POST)
	public ModelAndView getUserInfoBackupHistory(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, @RequestBody ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		logger.debug("calling load UserInfoBackupHistory ...");
		// Every model-returning handler uses the view named jsonview; the objects added to this
		// ModelAndView are what that view renders.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			// The license lookup comes first because every later step needs the Cloud it yields;
			// when checkLicense returns false the handler answers 400 and returns null instead of
			// a model.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			// From here on the stored cloud name replaces the path text, so authorization and the
			// service see the name as recorded with the license, not as the client typed it.
			cloudName = cloud.getCloudName();
			String token = request.getHeader("token");

			// The User starts empty and is handed to performAuthorization; the role flag and
			// policy lists read afterwards come from this same object, so it must be created per
			// request and passed before anything reads it.
			User user = new User();
			// On a false result the handler returns null without setting a status here;
			// performAuthorization receives the response and is the only place that can have
			// written one.
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return null;
			}
			
			// Must follow authorization, because it reads the role and policy lists of the User
			// just filled, and precede the service call, because it edits the query object in
			// place.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

			// The whole Cloud is passed rather than its id, so the service can read cloud settings
			// along with the merged query.
			List<BackupHistoryElement> backupHistoryElements = reportService.getBackupHistoryElement(cloud, reportQueryElement);
			// A null result becomes an empty list because the single-argument addObject rejects
			// null; note that the same method silently skips an empty collection, so an empty
			// result adds no attribute at all.
			if (CollectionUtils.isEmpty(backupHistoryElements)) {
				backupHistoryElements = new ArrayList<>();
			}
			// The attribute name is derived from the element type by Spring's naming convention,
			// for example backupHistoryElementList for a List of BackupHistoryElement, and that is
			// the key the view renders under.
			modelAndView.addObject(backupHistoryElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading BackupPolicy ...");
		return modelAndView;
	}
	 
	/**
	 * 
	 * This method is used to create an excel report of the backup history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 */

	@RequestMapping(value = "cloud/{cloudName}/report/userinfo/backupHistory/excel/", method = RequestMethod.POST)
	public void createExcelUserInfoBackupHistory(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response) {
		logger.debug("calling load UserInfoBackupHistory ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			// Same license, authorization and policy steps as the JSON endpoint above, so the
			// export is built from exactly the query that the on-screen report would use.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			
			// The read-only admin merge runs before the export so the generated file covers the
			// same policy scope the admin would see on screen.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

			// The service reports success as a boolean: true gives 200, false gives 403 and a
			// BaseException gives 500; no file content is written to the response by this handler.
			boolean createExcelBkpHistory = reportService.createExcelBkpHistory(cloud, reportQueryElement);
			if (createExcelBkpHistory) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
	}

	/**
	 * Adds the read-only admin's own policies to the query when neither policies
	 * nor a user name are given.
	 * 
	 * @param reportQueryElement
	 * @param cloudName
	 * @param cloudId
	 * @param user
	 */
	private void checkIsReadOnlyAdminAndSetPolicies(ReportQueryElement reportQueryElement, String cloudName,
			int cloudId, User user) {
		// Only read-only admins are affected; for every other role the query is left exactly as
		// the client sent it.
		if (user.isReadOnlyAdmin()) {
			logger.debug("....." +user.getBackupPoliciesAdmin());
			// An explicit policy list or user name from the client takes precedence; the admin's
			// own policies are added only when both are absent, so a body with a userName and no
			// policies passes through unchanged.
			if (CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())
					&& StringUtils.isEmpty(reportQueryElement.getUserName())) {
				// Policies are added per product: backup policies only when backup is enabled for
				// the user, OneDrive policies when OneDrive or Exchange backup is enabled, and
				// sync policies whenever that list is non-empty, giving one combined list in that
				// order.
				if (user.isBackupEnabled() && !CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())) {
					// Appends to the list the query itself returns, so the caller's
					// ReportQueryElement is changed in place and every later use of it in the same
					// request sees the added names.
					reportQueryElement.getPolicyNames().addAll(user.getBackupPoliciesAdmin());
				}
				// OneDrive and Exchange share one policy list here: either flag alone is enough to
				// add the OneDrive admin policies.
				if ((user.isOnedriveBkpEnabled()||user.isExchangeBkpEnabled()) && !CollectionUtils.isEmpty(user.getOdbPoliciesAdmin())) {
					reportQueryElement.getPolicyNames().addAll(user.getOdbPoliciesAdmin());
				}
				// Sync policies have no enable flag check; a non-empty list is always appended
				// once the outer conditions hold.
				if (!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())) {
					reportQueryElement.getPolicyNames().addAll(user.getSyncPoliciesAdmin());
				}
			}
		}
	}

	/**
	 * 
	 * This method is used to get user info for device history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the user info for device history.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/userinfo/deviceHistory", method = RequestMethod.GET)
	public ModelAndView getUserInfoDeviceHistory(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load UserInfo DeviceHistory ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			// This GET variant has no body and no authorization step; after the license check the
			// filters come entirely from headers.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// The device name header is the only filter besides paging; a missing header reaches
			// the service as null.
			String deviceName = request.getHeader(DEVICE_NAME);
			// With no skipValue header this is -1 (see SKIP_VALUE), and that value is passed to
			// the service unchanged.
			int skipValue = request.getIntHeader(SKIP_VALUE);
			logger.debug("calling load UserInfo DeviceHistory device name ..." + deviceName);

			// cloudId and cloudName are the stored values from the license record, not the raw
			// path text.
			List<UserDeviceHistoryElement> userDeviceHistoryElements = reportService.getDeviceHistoryElement(cloudId,
					cloudName, deviceName, skipValue);
			if (CollectionUtils.isEmpty(userDeviceHistoryElements)) {
				userDeviceHistoryElements = new ArrayList<>();
			}
			modelAndView.addObject(userDeviceHistoryElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of load UserInfo DeviceHistory  ...");
		return modelAndView;
	}

	/**
	 * 
	 * This method is used to get user info for history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the user info for history.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/userinfoHistory", method = RequestMethod.GET)
	public ModelAndView getUserInfoHistory(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load UserInfo userinfoHistory ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// Same flow as the device history handler, but filtered by the userName header and
			// served by getUserHistoryElement.
			String userName = request.getHeader(USER_NAME);
			int skipValue = request.getIntHeader(SKIP_VALUE);

			// The result reuses UserDeviceHistoryElement, so both history endpoints produce the
			// same element type and the same model attribute name.
			List<UserDeviceHistoryElement> userDeviceHistoryElements = reportService.getUserHistoryElement(cloudId,
					cloudName, userName, skipValue);
			if (CollectionUtils.isEmpty(userDeviceHistoryElements)) {
				userDeviceHistoryElements = new ArrayList<>();
			}
			modelAndView.addObject(userDeviceHistoryElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of load UserInfo DeviceHistory  ...");
		return modelAndView;
	}

	/**
	 * 
	 * This method is used to get user info for restore history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the user info for restore history.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/userinfo/restoreHistory", method = RequestMethod.POST)
	public ModelAndView getUserInfoRestoreHistory(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load UserInfo restoreHistory...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			Cloud cloud = cl.getCloud();
			cloudName = cloud.getCloudName();
			int cloudId = cloud.getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return null;
			}
			// The merge runs after authorization and before the restore query, for the same
			// reasons as in getUserInfoBackupHistory.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

			// Passes the Cloud and the merged query; the same service method also serves
			// getUserInfoRestoreHistoryElement, which builds its query from headers.
			List<RestoreHistoryElement> restoreHistoryElements = reportService.getRestoreHistoryElement(cloud, reportQueryElement);
			if (CollectionUtils.isEmpty(restoreHistoryElements)) {
				restoreHistoryElements = new ArrayList<>();
			}
			modelAndView.addObject(restoreHistoryElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
            logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
		}
		logger.debug("end of load UserInfo restoreHistory ...");
		return modelAndView;
	}

	/**
	 * 
	 * This method is used to create an excel report of the restore history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/userinfo/restoreHistory/Excel/", method = RequestMethod.POST)
	public void createUserInfoRestoreHistory(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load UserInfo restoreHistory...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			Cloud cloud = cl.getCloud();
			cloudName = cloud.getCloudName();
			int cloudId = cloud.getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			// Logs the read-only flag and the user name taken from the authorized User before the
			// merge decides whether to add policies.
			logger.debug(user.isReadOnlyAdmin() + "......."+user.getUserName());
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// true gives 200 and false gives 403; a BaseException from any earlier step gives 500.
			boolean createRestoreHistoryElement = reportService.createRestoreHistoryElement(cloud, reportQueryElement);
			if (createRestoreHistoryElement) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}

		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
            logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
		}
		logger.debug("end of load UserInfo restoreHistory ...");
	}
 
	/**
	 * 
	 * This method is used to get long running backup notification history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/longBkp/notifications", method = RequestMethod.GET)
	public ModelAndView getLongBackupNotificationHistory(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load FailedJobNotificationHistory ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			// Filters for this GET endpoint come from headers only: date range, user, device and
			// skip value, each possibly null or -1 when absent.
			String startDate = request.getHeader(START_DATE);
			String endDate = request.getHeader(END_DATE);
			String userName = request.getHeader(USER_NAME);
			String deviceName = request.getHeader(DEVICE_NAME);
			int skipValue = request.getIntHeader(SKIP_VALUE);
			int cloudId = cl.getCloud().getCloudId();
			// All seven values go straight to the service; null headers become null arguments and
			// nothing here checks the date range.
			NotificationElementList notificationHistoryElement = reportService.getLongBkpNotificationHistoryElement(
					cloudId, cloudName, startDate, endDate, userName, deviceName, skipValue);

			// A null result is replaced with an empty NotificationElementList so addObject
			// receives a non-null value.
			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}
			modelAndView.addObject(notificationHistoryElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug(END_OF_LOADING_FAILED_JOB_NOTIFICATION_HISTORY);
		return modelAndView;
	}

	/**
	 * 
	 * This method is used to get current backup notification history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/currentBkp/notifications", method = RequestMethod.GET)
	public ModelAndView getCurrentBkpNotificationHistory(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load currentBkp notifications ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			String startDate = request.getHeader(START_DATE);
			String endDate = request.getHeader(END_DATE);
			String userName = request.getHeader(USER_NAME);
			String deviceName = request.getHeader(DEVICE_NAME);
			int skipValue = request.getIntHeader(SKIP_VALUE);
			int cloudId = cl.getCloud().getCloudId();
			// Identical in shape to the long-running handler, differing only in the service method
			// called for current backups.
			NotificationElementList notificationHistoryElement = reportService.getCurrentBkpNotificationHistoryElement(
					cloudId, cloudName, startDate, endDate, userName, deviceName, skipValue);

			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}
			modelAndView.addObject(notificationHistoryElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
            logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
		}
		logger.debug("end of load currentBkp notifications ... ");
		return modelAndView;
	}

	/**
	 * 
	 * This method is used to get failed job notification history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/failedJob/notifications", method = RequestMethod.POST)
	public ModelAndView getFailedJobNotificationHistory(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug(CALLING_LOAD_FAILED_JOB_NOTIFICATION_HISTORY);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return null;
			}
			
			// Unlike the long-running and current variants, this failed-job endpoint is POST with
			// a body and goes through authorization and the read-only admin policy merge.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

			// The service receives the Cloud and the merged query rather than separate header
			// values.
			NotificationElementList notificationHistoryElement = reportService.getFailedNotificationHistoryElement(cl.getCloud(), reportQueryElement);

			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}
			modelAndView.addObject(notificationHistoryElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY+ e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug(END_OF_LOADING_FAILED_JOB_NOTIFICATION_HISTORY);
		return modelAndView;
	}

	/**
	 * 
	 * This method is used to create an excel report of the failed job
	 * notification history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/failedJob/notifications/Excel/", method = RequestMethod.POST)
	public void createFailedJobNotificationHistory(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug(CALLING_LOAD_FAILED_JOB_NOTIFICATION_HISTORY);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

			// true gives 200, false 403, and a BaseException during license, authorization or
			// export 500.
			boolean createFailedNotificationHistoryElement = reportService.createFailedNotificationHistoryElement(cl.getCloud(),reportQueryElement);
			if (createFailedNotificationHistoryElement) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug(END_OF_LOADING_FAILED_JOB_NOTIFICATION_HISTORY);
	}

	/**
	 * 
	 * This method is used to get cloud overview.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the cloud overviews.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/overview", method = RequestMethod.GET)
	public ModelAndView getCloudOverview(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug(CALLING_LOAD_GET_CLOUD_OVERVIEW);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();

			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			// The inner catch takes any exception while building the overview, including a
			// BaseException from the service, answers 500 and returns the model without the
			// overview object.
			try {
				cloudOverviewElement = reportService.getCloudOverviewElement(cl.getCloud(), cloudName);
				// Validity is taken from the license record after the service call, so the
				// response always shows the license's period.
				cloudOverviewElement.setCloudValidityUntil(cl.getCloud().getValidityPeriod());
				// NumberFormating With Grouping
				String formatedTotalUsers = "";
				// NumberFormat.getInstance uses the JVM default locale, so the grouping separator
				// is locale dependent: 12500 becomes 12,500 under an English locale and 12.500
				// under a German one.
				NumberFormat myFormat = NumberFormat.getInstance();

		        myFormat.setGroupingUsed(true);

				// The allowed-user count is sent as this formatted string rather than as a number,
				// so clients must not parse it numerically.
				formatedTotalUsers = myFormat.format(cl.getCloud().getNoOfBackupUsersAllowed());
				logger.debug(".....formatedTotalUsers...." +formatedTotalUsers);
				cloudOverviewElement.setNoOfBackupUsersAllowed(formatedTotalUsers);
				
			} catch (Exception e) {
				logger.trace(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e);
				logger.error(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e.getMessage());
				// Status 500 with the model still returned; the outer catch below only sees a
				// BaseException thrown before this inner block.
				response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				return modelAndView;
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e);
			logger.error(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e.getMessage());
		}

		logger.debug(END_OF_LOADING_GET_CLOUD_OVERVIEW);
		return modelAndView;
	}

	/**
	 * 
	 * This method is used to get cloud overview for size.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the cloud overviews for size.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/size/overview", method = RequestMethod.GET)
	public ModelAndView getCloudOverviewForSize(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug(CALLING_LOAD_GET_CLOUD_OVERVIEW);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				// Any failure here gives 500 and a model without the overview, the same handling
				// as in getCloudOverview.
				cloudOverviewElement = reportService.getCloudOverviewElementForSize(cloudId, cloudName);
			} catch (Exception e) {
				logger.trace(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e);
				logger.error(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e.getMessage());
				// Returning early keeps the 200 below from overwriting the 500 set just above.
				response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				return modelAndView;
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e);
			logger.error(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e.getMessage());
		}
		logger.debug(END_OF_LOADING_GET_CLOUD_OVERVIEW);
		return modelAndView;
	}

	/**
	 * 
	 * This method is used to get the storage used.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the cloud storages.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/storageused", method = RequestMethod.GET)
	public ModelAndView getStorageUsed(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug(CALLING_LOAD_GET_CLOUD_OVERVIEW);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}

			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String userName = request.getHeader(USER_NAME);
			String deviceName = request.getHeader(DEVICE_NAME);
			// The skip value is -1 when the header is missing and is passed through unchanged.
			int skipValue = request.getIntHeader(SKIP_VALUE);
			List<StorageInfoElement> elements = reportService.getStorageInfoElements(cloudId, cloudName, userName,
					deviceName, skipValue);
			// The total-storage label is set only on a non-empty result; every element gets the
			// same cloud-wide value.
			if (CollectionUtils.isEmpty(elements)) {
				elements = new ArrayList<>();
			} else {
				// setting total storage
				for (StorageInfoElement element : elements) {
					// The allowed size is divided by 1024 and suffixed with GB, so it is treated
					// as megabytes: a stored 51200 is labelled as 50 GB.
					element.setTotalStorage((cl.getCloud().getCloudSizeAllowed() / 1024) + " GB");
				}
			}
			modelAndView.addObject(elements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e);
			logger.error(ERROR_FAILED_TO_LOAD_GET_CLOUD_OVERVIEW + e.getMessage());
		}
		logger.debug(END_OF_LOADING_GET_CLOUD_OVERVIEW);
		return modelAndView;
	}

	/**
	 * Takes a size in kilobytes (one division by 1024 gives MB) and labels it in the largest unit
	 * whose value exceeds 1, with two decimals. For 3145728, m=3072, g=3.0 and t is about 0.003,
	 * so the result is 3.00 GB. The tests are strict, so exactly 1048576 gives g=1.0, fails g>1
	 * and comes out as 1024.00 MB; anything below that, including 0, is in MB. DecimalFormat uses
	 * the default locale's decimal separator and half-even rounding.
	 */
	public static String formatFileSize(long size) {

		double m = size / 1024.0;
		double g = size / 1024.0 / 1024.0;
		double t = size / 1024.0 / 1024.0 / 1024.0;

		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;

		if (t > 1) {
			hrSize = dec.format(t).concat(" TB");
		} else if (g > 1) {
			hrSize = dec.format(g).concat(" GB");
		} else {
			hrSize = dec.format(m).concat(" MB");
		}

		return hrSize;
	}

	/**
	 * Picks the unit from the total size and then divides within that unit, so the average can
	 * fall below 1 in a large unit: 2147483648 KB is t=2.0 and over 4 users gives 0.50 TB.
	 * noOfUsers is unboxed, so null throws NullPointerException, and 0 makes a double division
	 * that yields infinity, which DecimalFormat prints as the infinity sign rather than throwing.
	 */
	public static String avgStoragePerUser(long size, Long noOfUsers) {

		double m = size / 1024.0;
		double g = size / 1024.0 / 1024.0;
		double t = size / 1024.0 / 1024.0 / 1024.0;
		double avgSize;

		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;

		if (t > 1) {
			avgSize = t / noOfUsers;
			hrSize = dec.format(avgSize).concat(" TB");
		} else if (g > 1) {
			avgSize = g / noOfUsers;
			hrSize = dec.format(avgSize).concat(" GB");
		} else {
			avgSize = m / noOfUsers;
			hrSize = dec.format(avgSize).concat(" MB");
		}
		return hrSize;
	}

	/**
	 * 
	 * This method is used to get failed notification history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/backup/week/", method = RequestMethod.GET)
	public ModelAndView getNotificationHistoryElement(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load NotificationHistoryElement ...");

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();

			// Uses the overload that takes only id and name; it returns a plain list, not the
			// NotificationElementList of the query-based failed-job handlers.
			List<NotificationHistoryElement> notificationHistoryElements = reportService
					.getFailedNotificationHistoryElement(cloudId, cloudName);
			if (CollectionUtils.isEmpty(notificationHistoryElements)) {
				notificationHistoryElements = new ArrayList<>();
			}
			modelAndView.addObject(notificationHistoryElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
		}
		logger.debug("end of loading BackupPolicy ...");
		return modelAndView;

	}

	/**
	 * 
	 * This method is used to get restore information for users.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the user info restore history
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/restore/info", method = RequestMethod.GET)
	public ModelAndView getUserInfoRestoreHistoryElement(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		logger.debug("calling load getUserInfoRestoreHistory ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// Builds the query from headers instead of a body, so the shared
			// getRestoreHistoryElement service method can serve this GET endpoint.
			ReportQueryElement reportQueryElement = new ReportQueryElement();
			reportQueryElement.setUserName(request.getHeader(USER_NAME));
			reportQueryElement.setDeviceName(request.getHeader(DEVICE_NAME));
			reportQueryElement.setStartDate(request.getHeader(START_DATE));
			reportQueryElement.setEndDate(request.getHeader(END_DATE));
			// skipValue is fixed at 0 on this endpoint; the client has no header to change it.
			reportQueryElement.setSkipValue(0);
			List<RestoreHistoryElement> restoreHistoryElements = reportService
					.getRestoreHistoryElement(cl.getCloud(), reportQueryElement);
			if (CollectionUtils.isEmpty(restoreHistoryElements)) {
				restoreHistoryElements = new ArrayList<>();
			}
			modelAndView.addObject(restoreHistoryElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..." + e.getMessage());
		}
		logger.debug("end of loading getUserInfoRestoreHistory ...");
		return modelAndView;

	}

	/**
	 * This method is used to get last backup history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the last backup history
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/lastBackup", method = RequestMethod.GET)
	public ModelAndView getLastBackupHistory(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {

		logger.debug("calling load getLastBackupHistory ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String userName = request.getHeader(USER_NAME);
			String deviceName = request.getHeader(DEVICE_NAME);
			logger.debug(deviceName + "calling load getLastBackupHistory username ..." + userName);

			// Filters are only user and device names; there is no date range or paging for the
			// last-backup report.
			List<BackupHistoryElement> backupHistoryElements = reportService.getLastBackupReport(cloudId, cloudName,
					userName, deviceName);
			if (CollectionUtils.isEmpty(backupHistoryElements)) {
				backupHistoryElements = new ArrayList<>();
			}
			modelAndView.addObject(backupHistoryElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception e) {
			// This handler catches any Exception, so a runtime failure also becomes 500 here,
			// unlike the handlers that catch only BaseException.
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getLastBackupHistory ..." + e);
			logger.error("Error failed to load getLastBackupHistory ..." + e.getMessage());
		}
		logger.debug("end of loading getLastBackupHistory ...");
		return modelAndView;

	}

	/**
	 * 
	 * This method is used to get all systems without backups.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle all systems without backup
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/noBackup", method = RequestMethod.POST)
	public ModelAndView getNoBackupHistory(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load getNoBackupHistory ...");
		// Status starts as 200 and is overwritten on each later path; the final debug line logs
		// whichever status was set last.
		response.setStatus(HttpStatus.SC_OK);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return null;

			}
			// The merge happens before getNoBackup so the policy scope of a read-only admin is
			// part of the query the service receives.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
		 

			// The cloud name is passed separately as well as inside the Cloud; both are the stored
			// values.
			List<BackupHistoryElement> backupHistoryElements = reportService.getNoBackup(cl.getCloud(), cloudName, reportQueryElement);
			// An empty result answers 204 No Content while still adding an empty list, which the
			// single-argument addObject skips, so the model carries no attribute.
			if (CollectionUtils.isEmpty(backupHistoryElements)) {
				backupHistoryElements = new ArrayList<>();
				logger.debug("... no records ... ");
				response.setStatus(HttpStatus.SC_NO_CONTENT);
			} else {
				response.setStatus(HttpStatus.SC_OK);
			}
			modelAndView.addObject(backupHistoryElements);
		} catch (Exception e) {
			logger.debug("... exception inside no backup...." +e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(e + "");
			logger.error(ERROR_FAILED_TO_LOAD_BACKUP_HISTORY + e.getMessage());
		}
		logger.debug("end of loading getNoBackupHistory ..." + response.getStatus());
		return modelAndView;

	}
 
	/**
	 * 
	 * This method is used to create an excel report of all systems without
	 * backups.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/noBackup/excel/", method = RequestMethod.POST)
	public void createExcelNoBackup(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response, @RequestBody ReportQueryElement reportQueryElement) {

		logger.debug("calling load create NoBackupHistory ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

			// false maps to 204 here, not 403 as in most other export handlers, and any exception
			// to 500.
			boolean excelGenerated = reportService.createExcelForNoBackup(cl.getCloud(), cloudName, reportQueryElement);
			if (excelGenerated) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_NO_CONTENT);
			}
			logger.debug(excelGenerated + "...excel generated... " + response.getStatus());
		} catch (Exception e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUP_HISTORY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUP_HISTORY + e.getMessage());
		}
		logger.debug("end of loading getNoBackupHistory ...");
	}

	/**
	 * 
	 * This method is used to get a page of migrated users.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return JSON with the migrated users and paging metadata.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/adReports", method = RequestMethod.GET)
	@ResponseBody
	public Object getAdReportsHistory(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger, HttpServletResponse response) {
		logger.debug("calling load userMigratedElements ..." + pageNumberInteger);
		// A @ResponseBody handler: the client receives the object returned by toJSON.
		response.setStatus(HttpStatus.SC_OK);

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// pageNumber is a required parameter, so Spring refuses requests that omit it before
			// this method runs.
			int pageNumber = pageNumberInteger;
			int pagNum = 0;
			// Client pages are 1-based while the service takes a 0-based index: page 3 asks for
			// index 2, and 0 or a negative number falls back to index 0.
			if (pageNumber > 0) {
				pagNum = pageNumber - 1;
			}
			// The service receives only the id and the page index; the page size is not passed
			// from here.
			List<UserMigratedElement> userMigratedElements = reportService.getAllMigratedUsers(cloudId, pagNum);
			if (CollectionUtils.isEmpty(userMigratedElements)) {
				userMigratedElements = new ArrayList<>();
			}
			modelAndView.addObject(userMigratedElements);
			response.setStatus(HttpStatus.SC_OK);
			// The total comes from a separate count query, so the metadata reflects all migrated
			// users of the cloud, not only the rows on this page.
			long totalRecordsCount = reportService.countAllMigratedUsers(cloudId);

			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpStatus.SC_OK);
			logger.debug(pagNum + "end of loading adReports ..." + pageNumber + "/" + totalRecordsCount);
			// Paging metadata uses the display-record count from PCHelperConstant, the client's
			// original page number (not pagNum), the total, the request URI and all query
			// parameters.
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(PCHelperConstant.getReportDisplayRecords(),
					pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), userMigratedElements);
		} catch (Exception e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load userMigratedElements ..." + e);
			logger.error("Error failed to load userMigratedElements ..." + e.getMessage());
			// Any failure returns a toJSON error body with status 500, instead of null as some
			// other handlers do.
			return this.toJSON(HttpStatus.SC_INTERNAL_SERVER_ERROR);

		}
	}

	/**
	 * 
	 * This method is used to get all alert history.
	 * 
	 * @param cloudName
	 *            is used to get name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * getting all alerts based on alert category as job.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/alertHistory", method = RequestMethod.GET)
	public ModelAndView getAlertHistory(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load AlertHistoryElement ...");

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String userName = request.getHeader(USER_NAME);
			String deviceName = request.getHeader(DEVICE_NAME);
			String startDate = request.getHeader(START_DATE);
			String endDate = request.getHeader(END_DATE);

			// All four filters are raw header strings; missing ones are passed as null and the
			// service decides how null is treated.
			List<AlertHistoryElement> alertHistoryElements = alertHistoryService.getAllAlertHistoryForJobType(cloudId,
					cloudName, userName, deviceName, startDate, endDate);
			if (CollectionUtils.isEmpty(alertHistoryElements)) {
				alertHistoryElements = new ArrayList<>();
			}
			modelAndView.addObject(alertHistoryElements);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load AlertHistoryElement ..." + e);
			logger.error("Error failed to load AlertHistoryElement ..." + e.getMessage());
		}
		logger.debug("end of loading AlertHistoryElement ...");
		return modelAndView;
	}

	/**
	 * This method loads Statistics
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/cloud/{cloudName}/load/statistics/", method = RequestMethod.GET)
	public ModelAndView loadStatistics(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		// License validation here runs outside any try block; a rejected license returns null
		// after only a debug log and no status set by this method.
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}
		String userName = request.getHeader(USER_NAME);
		String deviceName = request.getHeader(DEVICE_NAME);

		cloudName = cl.getCloud().getCloudName();
		int cloudId = cl.getCloud().getCloudId();

		// Starts as an empty list so addObject still receives a non-null value when the service
		// throws.
		List<StatisticsElement> statisticsElementList = new ArrayList<>();
		try {
			statisticsElementList = backupService.getStatistics(cloudId, cloudName, userName, deviceName);
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception ex) {
			// Failure is signalled twice: the fixed errorMessage header and status 500; the list
			// stays empty.
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		modelAndView.addObject(statisticsElementList);
		return modelAndView;
	}

	@RequestMapping(value = "/cloud/{cloudName}/backup/overviewReport/", method = RequestMethod.GET)
	public ModelAndView overView(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}
		String userName = request.getHeader(USER_NAME);

		// The skip value is -1 when the header is missing; it is passed to the service without
		// adjustment.
		int skipValue = request.getIntHeader(SKIP_VALUE);
		logger.debug("Inside overview report api ..." +userName);
		cloudName = cl.getCloud().getCloudName();
		int cloudId = cl.getCloud().getCloudId();

		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<>();
		try {
			// Uses the overload filtered by user name, distinct from the Cloud-based overload with
			// a boolean that the two handlers below call.
			backupOverviewElementList = reportService.getAllBackupOverviewElements(cloudId, cloudName, userName,
					skipValue);
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		modelAndView.addObject(backupOverviewElementList);
		return modelAndView;
	}

	@RequestMapping(value = "/cloud/{cloudName}/backup/overviewReport/all/", method = RequestMethod.GET)
	public ModelAndView backupOverViewReportForAll(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}

		int skipValue = request.getIntHeader(SKIP_VALUE);
		logger.debug("Inside backup OverViewReport For All api ...");
		cloudName = cl.getCloud().getCloudName();
		int cloudId = cl.getCloud().getCloudId();
		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<>();
		try {
			// The third argument is false here and true in backupOverViewReportForExcel; otherwise
			// the two calls are the same.
			backupOverviewElementList = reportService.getAllBackupOverviewElements(cl.getCloud(),skipValue,false);
			if (!CollectionUtils.isEmpty(backupOverviewElementList)) {
				// The job time of the first element stands for the whole list; a null first
				// element leaves the header unset.
				BackupOverviewElement element = backupOverviewElementList.get(0);
				if (element != null) {
					response.setHeader(OVER_VIEW_JOB_TIME, element.getOverviewJobTime());
				}
			} else {
				// With no elements the header falls back to the current time in epoch
				// milliseconds, so clients always receive some value on success.
				response.setHeader(OVER_VIEW_JOB_TIME, String.valueOf(System.currentTimeMillis()));
			}
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		modelAndView.addObject(backupOverviewElementList);
		return modelAndView;
	}

	@RequestMapping(value = "/cloud/{cloudName}/backup/overviewReport/excel/", method = RequestMethod.GET)
	public ModelAndView backupOverViewReportForExcel(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}

		int skipValue = request.getIntHeader(SKIP_VALUE);
		logger.debug("Inside backup OverViewReport For All excel  api ...");
		cloudName = cl.getCloud().getCloudName();
		int cloudId = cl.getCloud().getCloudId();
		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<>();

		try {
			// Same query as the /all handler but with the boolean set to true.
			backupOverviewElementList = reportService.getAllBackupOverviewElements(cl.getCloud(),skipValue,true);
			if (!CollectionUtils.isEmpty(backupOverviewElementList)) {
				BackupOverviewElement element = backupOverviewElementList.get(0);
				if (element != null) {
					response.setHeader(OVER_VIEW_JOB_TIME, element.getOverviewJobTime());
				}
			} else {
				response.setHeader(OVER_VIEW_JOB_TIME, String.valueOf(System.currentTimeMillis()));
			}
			// Unlike the /all handler, the list is added to the model only after a successful
			// call, so a failure returns no list at all.
			modelAndView.addObject(backupOverviewElementList);
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		return modelAndView;
	}


	/**
	 * Writes the workbook to bkpOverview/ExcelSheet.xls under the configured mount point,
	 * replacing any file already there. try-with-resources closes the stream even when write
	 * throws. Every exception, including FileNotFoundException for a missing bkpOverview
	 * directory, is only logged, so a caller cannot tell from the return whether the file was
	 * written.
	 */
	void writeExcel(HSSFWorkbook workbook) {
		try (FileOutputStream fos = new FileOutputStream(
				new File(PCHelperConstant.getPropertyFileValueParacloudMountPoint()
						+ "/bkpOverview/ExcelSheet.xls"))) {
			HSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
	}

	/**
	 * Adds a sheet named FIRST SHEET and writes each inner list as one row of string cells, at row
	 * index j and column index k. Only row 0 gets the header look, a solid gold fill with 10-point
	 * Arial, and a new style and font are made for each header cell. Each inner list is read
	 * through an unchecked cast to List of String, so a non-string element fails at setCellValue
	 * with ClassCastException. That error and any other inside the loop are logged and swallowed,
	 * leaving the rows already written in the workbook; createSheet itself sits outside the try.
	 */
	void createExcelFile(List<List> rows, HSSFWorkbook workbook) throws Exception {
		HSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		int rownum = 0;
		try {

			for (int j = 0; j < rows.size(); j++) {
				HSSFRow row = firstSheet.createRow(rownum);
				List<String> cells = rows.get(j);
				for (int k = 0; k < cells.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(cells.get(k));
					if (rownum == 0) {
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
						HSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}
				}
				rownum++;
			}

		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
	}

	/**
	 * 
	 * This method is used to generate excel sheet.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @param reportQueryElement
	 *            query element for generating reports.
	 * 
	 * generate excel sheet contains backup reports.
	 */

	@RequestMapping(value = "cloud/{cloudName}/overview/createExcel/", method = RequestMethod.POST)
	public void createExcel(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response) {

		logger.debug("calling createExcel ... ");
		// Here cloudName is not replaced with the stored name, so authorization and the policy
		// merge receive the path text as sent.
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		try {
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			// Authorization failure returns before any export work; the status is whatever
			// performAuthorization wrote.
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

			// true gives 200 and false 403; any exception, not only BaseException, gives 500.
			boolean isReportCreated = reportService.createExcelForBackupOverview(cl.getCloud(), reportQueryElement);
			if (isReportCreated) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * 
	 * This method is used to generate the sync overview excel sheet.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 */

	@RequestMapping(value = "cloud/{cloudName}/syncoverview/createExcel/", method = RequestMethod.GET)
	public void syncOverviewcreateExcel(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {

		logger.debug("calling syncOverviewcreateExcel ... ");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		try {

			// Status is 200 whenever the service call does not throw; nothing else about the
			// export is checked.
			reportService.createExcelForSyncOverview(cl.getCloud().getCloudId());
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * This method loads the cloud overview for server backup
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/overview/serverbackup", method = RequestMethod.GET)
	public ModelAndView getCloudOverviewForServerBackup(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("ModelAndView getCloudOverviewForServerBackup(@PathVariable(cloudName) String cloudName HttpServletRequest request, HttpServletResponse response)");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				// A failure here is only logged: the empty element created above is still added
				// and the status is still 200.
				cloudOverviewElement = reportService.getCloudOverviewElementForServerBackup(cloudId, cloudName);
			} catch (Exception e) {
				logger.trace("Error failed to load getCloudOverview for serverbackup ..." + e);
				logger.error("Error failed to load getCloudOverview for serverbackup ..." + e.getMessage());
			}
			// Reached with either the service result or the freshly constructed element, so
			// clients cannot tell the two cases apart by status.
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getCloudOverview for serverbackup..." + e);
			logger.error("Error failed to load getCloudOverview for serverbackup..." + e.getMessage());
		}
		logger.debug("end of loading getCloudOverview for serverbackup...");
		return modelAndView;
	}
 
	/**
	 * This method loads for sync overview
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview", method = RequestMethod.GET)
	public ModelAndView getSyncOverview(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load getSyncOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}

			// Only the id is taken from the license record here; the Cloud is passed as well, and
			// the path cloud name is not used after validation.
			int cloudId = cl.getCloud().getCloudId();
			 

			SyncOverviewElement syncOverviewElement = new SyncOverviewElement();
			try {
				// On failure the empty SyncOverviewElement made above is returned with 200, as in
				// the server-backup handler.
				syncOverviewElement = reportService.getSyncOverview(cloudId, cl.getCloud());
			} catch (Exception e) {
				logger.trace("Error failed to load getCloudOverview ..." + e);
				logger.error("Error failed to load getCloudOverview ..." + e.getMessage());
			}
			modelAndView.addObject(syncOverviewElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getCloudOverview ..." + e);
			logger.error("Error failed to load getCloudOverview ..." + e.getMessage());
		}
		logger.debug("end of loading getSyncOverview ...");
		return modelAndView;
	}

	/**
	 * This method loads the sync overview file list for the dates given in the
	 * headers.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview/search/", method = RequestMethod.GET)
	public ModelAndView getSyncOverviewList(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load report/sync/overview/search/ ... ");
		ModelAndView modelAndView = new ModelAndView();
		// The date headers are read before license validation; they are only logged and passed on,
		// never parsed here.
		String startDate = request.getHeader(START_DATE);
		String endDate = request.getHeader(END_DATE);
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			logger.debug(startDate + DATES + endDate);
			SyncOverviewListElement syncOverviewListElement = new SyncOverviewListElement();
			List<SyncOverviewElement> fileElementList = new ArrayList<>();
			try {
				// If the service throws, neither setter below runs and the list element keeps what
				// its own constructor set, yet is still returned with 200.
				fileElementList = reportService.getSyncOverview(cloudId, cl.getCloud(), startDate, endDate);
				// The empty list is immediately replaced by the service result; only that second
				// assignment reaches the client.
				syncOverviewListElement.setFileElementList(new ArrayList<>());
				syncOverviewListElement.setFileElementList(fileElementList);
			} catch (Exception e) {
				logger.trace(ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH + e);
				logger.error(ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH + e.getMessage());
			}
			modelAndView.addObject(syncOverviewListElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH + e);
			logger.error(ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH + e.getMessage());
		}
		logger.debug("end of loading report/sync/overview/search/ ...");
		return modelAndView;
	}

	/**
	 * This method generates the sync overview excel for the dates given in the
	 * headers.
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/sync/overview/excel/", method = RequestMethod.GET)
	public void getSyncOverviewExcel(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load report/sync/overview/excel/ ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}

			int cloudId = cl.getCloud().getCloudId();
			String startDate = request.getHeader(START_DATE);
			String endDate = request.getHeader(END_DATE);
			logger.debug(startDate + DATES + endDate);

			try {
				// false is reported as 500 here, the same as an exception from the export.
				boolean excelGenerated = reportService.createExcelForSyncOverview(cloudId, cl.getCloud(), startDate, endDate);
				if (excelGenerated) {
					response.setStatus(HttpStatus.SC_OK);
				} else {
					response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				}
			} catch (Exception e) {
				logger.trace(ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH + e);
				logger.error(ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH + e.getMessage());
				response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			}

		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(e + "");
			logger.error("Error failed to load report/sync/overview/excel/ ..." + e.getMessage());
		}
		logger.debug("end of loading report/sync/overview/excel/ ...");
	}

	/**
	 * Returns the daily user backup overview for the merged query, plus a response header telling
	 * the client whether storage sizes are hidden for this installation.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/daily/bkpoverview/", method = RequestMethod.POST)
	public ModelAndView getDailyBkpOverviewList(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load cloud/{cloudName}/report/daily/bkpoverview/... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return null;
			}
			
			// cloudName here is still the path text, since this handler does not switch to the
			// stored name.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
 
			List<DailyUserBackupOverViewElement> dailyUserBackupOverViewList
			= new ArrayList<>();
			dailyUserBackupOverViewList = reportService.getDailyUserBackupOverview(cl.getCloud(), reportQueryElement);
			// The header is set on every successful call, as the string true or false, from the
			// global PCHelperConstant setting rather than a per-cloud property.
			if(PCHelperConstant.isHideStorageSizeInCloud()) {
				response.setHeader("hideStorageSizeInCloud", "true");
			}
			else {
				response.setHeader("hideStorageSizeInCloud", "false");
			}
			modelAndView.addObject(dailyUserBackupOverViewList);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			// A BaseException answers 204 rather than 500 here, and the log lines reuse the
			// sync-overview prefix.
			response.setStatus(HttpStatus.SC_NO_CONTENT);
			logger.trace(ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH + e);
			logger.error(ERROR_FAILED_TO_LOAD_REPORT_SYNC_OVERVIEW_SEARCH + e.getMessage());
		}
		logger.debug("end of loading report cloud/{cloudName}/report/daily/bkpoverview/ ...");
		return modelAndView;
	}

	/**
	 * This method generates the daily user backup overview excel.
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/daily/bkpoverview/excel/", method = RequestMethod.POST)
	public void getUserDailyBkpOverviewExcel(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load report daily/bkpoverview/excel/... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			try {
				int cloudId = cl.getCloud().getCloudId();
				// Cloud properties are fetched before authorization; their two flags are passed
				// unchanged to the export as its third and fourth arguments.
				CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
				String token = request.getHeader("token");
				User user = new User();
				if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
					return;
				}
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				// true gives 200 and false 204, matching createExcelNoBackup rather than the 403
				// used by the other exports.
				boolean excelGenerated = reportService.createExcelForDailyBkpOverview(cl.getCloud(), reportQueryElement,
						cloudPropertyElement.isShowLatestBkpInfo(),cloudPropertyElement.isHideCompressedSize());
				if (excelGenerated) {
					response.setStatus(HttpStatus.SC_OK);
				} else {
					response.setStatus(HttpStatus.SC_NO_CONTENT);
				}
			} catch (Exception e) {
				// This inner catch maps any exception from property lookup, authorization, merge
				// or export to 500; the outer catch covers a BaseException from license
				// validation.
				response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				logger.trace(ERROR_FAILED_TO_LOAD_REPORT_DAILY_BKPOVERVIEW_EXCEL + e);
				logger.error(ERROR_FAILED_TO_LOAD_REPORT_DAILY_BKPOVERVIEW_EXCEL + e.getMessage());
			}
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_REPORT_DAILY_BKPOVERVIEW_EXCEL + e);
			logger.error(ERROR_FAILED_TO_LOAD_REPORT_DAILY_BKPOVERVIEW_EXCEL + e.getMessage());
		}
		logger.debug("end of loading report daily/bkpoverview/excel/ ...");
	}

	/**
	 * JSON overview filtered by the body's query, paged by the body's skip value; license and
	 * authorization run outside the try, so their failures do not pass through the catch below.
	 */
	@RequestMapping(value = "/cloud/{cloudName}/backup/user/overviewReport/", method = RequestMethod.POST)
	public ModelAndView overViewForUserNDevice(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("inside backup user overview report");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}
		Cloud cloud = cl.getCloud();
		cloudName = cloud.getCloudName();
		int cloudId = cloud.getCloudId();

		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
			return null;
		}
		// The OneDrive and Exchange flags come from the cloud's customisable details, not from the
		// User, and are read before the policy merge.
		boolean isODBBackupEnabled = isODBBackupEnabled(cloud.getCloudCustomisableDetails());
		boolean exchangeBackupEnabled = isExchangeBackupEnabled(cloud.getCloudCustomisableDetails());
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<>();
		try {
			// The two flags are combined with OR into one argument, so the service only learns
			// that at least one of them is on; paging is delegated through the body's skipValue.
			backupOverviewElementList = reportService.getAllBackupOverviewElementsByQuery(cloud,reportQueryElement,isODBBackupEnabled|| exchangeBackupEnabled, reportQueryElement.getSkipValue());
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		modelAndView.addObject(backupOverviewElementList);
		return modelAndView;
	}

	/**
	 * Checking Onedrive backup is enabled or not
	 * @param list
	 * @return true if OneDrive Backup is Enabled
	 *         false if OneDrive Backup is Disabled
	 */
	private static boolean isODBBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isODBBackupEnabled =  false;
		// Only the entry name is compared, by exact case-sensitive text; the entry's value is
		// never read, and the loop stops at the first match. A null list throws
		// NullPointerException at the loop.
		for (CloudCustomisableDetails customisableDetails : list) {
			if("OneDrive Backup Enabled".equals(customisableDetails.getName())){
				isODBBackupEnabled= true;
				break;
			}
		}
		return isODBBackupEnabled;
	}
	/**
	 * Checking Exchange backup is enabled or not
	 * @param list
	 * @return true if Exchange Backup is Enabled
	 *         false if Exchange Backup is Disabled
	 */
	private static boolean isExchangeBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isExchangeBackupEnabled =  false;
		// Same exact-name rule as isODBBackupEnabled, matching the text Exchange Backup Enabled;
		// presence alone counts.
		for (CloudCustomisableDetails customisableDetails : list) {
			if("Exchange Backup Enabled".equals(customisableDetails.getName())){
				isExchangeBackupEnabled= true;
				break;
			}
		}
		return isExchangeBackupEnabled;
	}


	/**
	 * Returns the device connection list as JSON through the jsonview model; the file export is
	 * the /excel/ handler below, which takes the same body.
	 */
	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/lastAgentServerConnectionDetails/", method = RequestMethod.POST)
	public ModelAndView createExcelForAgentToServerConnection(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("inside /report/lastAgentServerConnectionDetails/  api's");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}

		// cloudName is not replaced with the stored name here; the path text goes to authorization
		// and the merge.
		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {

			return null;
		}
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
		List<DevicePolicyDetailsElement> devicePolicyDetailsList = new ArrayList<>();
		try {
			// The device list is added to the model even on failure, in which case it is the empty
			// list created above.
			devicePolicyDetailsList = reportService.getLastAgentServerConnectionDetails(cl.getCloud(),
					reportQueryElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		modelAndView.addObject(devicePolicyDetailsList);
		return modelAndView;
	}
	
	
	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/lastAgentServerConnectionDetails/excel/", method = RequestMethod.POST)
	public void createExcelForAgentToServerConnectionExcel(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		
		logger.debug("inside /report/lastAgentServerConnectionDetails/excel/  generate excel api's");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}

		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
			return ;
		}
		
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
		try {
			// true gives 200 and false 403; an exception gives 500 with the errorMessage header.
			if(reportService.generateReportForAgentLastServerConection(cl.getCloud(),reportQueryElement)) {
				response.setStatus(HttpStatus.SC_OK);
			}
			else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
	
	}

	/**
	 * Reports the installed version, the license validity and the license key file name; the
	 * {clouds} path segment is only a placeholder and is not bound.
	 */
	@RequestMapping(value = "/versions/{versionNumber}/{clouds}/{cloudName}/support/installedVersion", method = RequestMethod.GET)
	public ModelAndView getZallaviaInstalledVersion(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("Fetching zallavia installed version-------");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}

		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
			return null;
		}

		try {
			// Property lookup sits inside the try, but only IOException is caught, so other
			// failures from it propagate out of the handler.
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			// The path is the mount path concatenated directly with installed_version, so the
			// configured path must end with a separator. Only the first line is used and an empty
			// file gives <N/A>; readAllLines decodes as UTF-8 and throws IOException, caught
			// below, for a missing file or undecodable bytes.
			String installedVersion = Files.readAllLines( Paths.get( cloudPropertyElement.getMntParacloudPath()+ "installed_version")).stream().findFirst().orElse("<N/A>");
			
			ResponseElement zallaviaInstalledResponse = new ResponseElement();
			
			// The version string is sent exactly as read, including any surrounding spaces on that
			// first line.
			zallaviaInstalledResponse.setZallaviaInstalledVerion(installedVersion);
			zallaviaInstalledResponse.setCloudValidityUntil(cl.getCloud().getValidityPeriod()); 
			zallaviaInstalledResponse.setCurrentLicenseKey(cl.getCloud().getLicenseKeyFileName());
			
			modelAndView.addObject(zallaviaInstalledResponse);
			
			response.setStatus(HttpStatus.SC_OK);
		} catch (IOException e) {
			logger.trace("Exception" + e);
			logger.error("error failed to get server version");
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

		return modelAndView;

	}
	
	/**
	 * 
	 * This method is used to generate excel sheet.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * generate excel sheet for Scripts
	 */

	@RequestMapping(value = "cloud/{cloudName}/overview/createExcelForScripts/", method = RequestMethod.POST)
	public void createExcelForScripts(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {

		logger.debug("calling createExcel ... ");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		try {
			// Uses a fresh query with only isUserWithoutDeviceEnabled set, and reuses the
			// backup-overview export service; no body or user filter is involved.
			ReportQueryElement reportQueryElement = new ReportQueryElement();
			reportQueryElement.setIsUserWithoutDeviceEnabled(true);
			boolean isReportCreated = reportService.createExcelForBackupOverview(cl.getCloud(), reportQueryElement);
			if (isReportCreated) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@RequestMapping(value = "cloud/{cloudName}/report/cloud/odb/overview", method = RequestMethod.GET)
	public ModelAndView getOdbCloudOverview(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load getOdbCloudOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				// On failure the status stays 200: if the service call throws, the empty element
				// is returned, and if a later setter throws, the partly filled service result is
				// returned.
				cloudOverviewElement = reportService.getOdbCloudOverviewElement(cl.getCloud(), cloudName);
				cloudOverviewElement.setCloudValidityUntil(cl.getCloud().getValidityPeriod());
				// The allowed OneDrive user count is sent as a locale-grouped string produced by
				// getFormattedValue.
				cloudOverviewElement.setNoOfOdbBackupUsersAllowed(getFormattedValue(cl.getCloud().getNoOfOdbBackupUsersAllowed()));
				logger.debug("....cloudOverviewElement..." +cloudOverviewElement.getNoOfUsersProtected());
			} catch (Exception e) {
				logger.trace("...Error failed to load getOdbCloudOverview ..." + e);
				logger.error("...Error failed to load getOdbCloudOverview ..." + e.getMessage());
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("...Error failed to load getOdbCloudOverview ..." + e);
			logger.error("...Error failed to load getOdbCloudOverview ..." + e.getMessage());
		}
		logger.debug("... end of calling load getOdbCloudOverview ... ");
		return modelAndView;
	}
	
	/**
	 * Same body as getOdbCloudOverview under another path; overloaded by the POST getBackupSummary
	 * below, which Spring tells apart by path and method.
	 */
	@RequestMapping(value = "cloud/{cloudName}/report/cloud/backup/summary", method = RequestMethod.GET)
	public ModelAndView getBackupSummary(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling load getOdbCloudOverview ... ");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
			try {
				cloudOverviewElement = reportService.getOdbCloudOverviewElement(cl.getCloud(), cloudName);
				cloudOverviewElement.setCloudValidityUntil(cl.getCloud().getValidityPeriod());
				cloudOverviewElement.setNoOfOdbBackupUsersAllowed(getFormattedValue(cl.getCloud().getNoOfOdbBackupUsersAllowed()));
			} catch (Exception e) {
				logger.trace("...Error failed to load getOdbCloudOverview ..." + e);
				logger.error("...Error failed to load getOdbCloudOverview ..." + e.getMessage());
			}
			modelAndView.addObject(cloudOverviewElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("...Error failed to load getOdbCloudOverview ..." + e);
			logger.error("...Error failed to load getOdbCloudOverview ..." + e.getMessage());
		}
		logger.debug("... end of calling load getOdbCloudOverview ... ");
		return modelAndView;
	}
	
	/**
	 * POST summary for the merged query; license and authorization run outside the try, the merge
	 * and service call inside.
	 */
	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/backupSummary/", method = RequestMethod.POST)
	public ModelAndView getBackupSummary(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("inside /report/backupSummary/  api's");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return null;
		}

		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
			return null;
		}
		try {
			// The merge sits inside the try here, so a failure in it also becomes 500 with the
			// errorMessage header.
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			CloudOverviewElement getCloudOverViewElement = reportService.getBackupSummary(cl.getCloud(), reportQueryElement);
			response.setStatus(HttpStatus.SC_OK);
			// Added only on success, so a failure returns the model without the summary.
			modelAndView.addObject(getCloudOverViewElement);
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
		return modelAndView;
	}
	
	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/backupSummary/excel/", method = RequestMethod.POST)
	public void createExcelBackupSummary(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		
		logger.debug("inside /report/backupSummary/excel/  generate excel api's");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}

		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
			return ;
		}
		
		try {
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// true gives 200 and false 204; exceptions give 500 with the errorMessage header.
			if(reportService.createExcelBackupSummary(cl.getCloud(),reportQueryElement)) {
				response.setStatus(HttpStatus.SC_OK);
			}
			else {
				response.setStatus(HttpStatus.SC_NO_CONTENT);
			}
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
	
	}
	/**
	 * One of several versioned PDF exports that share a shape: license, authorization, read-only
	 * admin merge, service call, then 200 on true, 403 on false and 500 on any exception.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/userinfo/backupHistory/createPdf/", method = RequestMethod.POST)
	public void createPdfForBkpHistoryReport(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		logger.debug("@@@@@@@@@create pdf for bkp History report@@@@@@@@");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		try {
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// The service takes the query first and the Cloud second, the reverse of most other
			// service calls in this controller.
			boolean isReportPdfCreated = reportService.createPdfForBackupHistory(reportQueryElement,cl.getCloud());
			if (isReportPdfCreated) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

	}
	
	/**
	 * Same flow as the backup-history PDF, producing the backup overview PDF from the merged
	 * query.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/overview/createPdf/", method = RequestMethod.POST)
	public void createPdfForBkpOverViewReport(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		logger.debug("@@@@@@@@@create pdf for bkp overview report@@@@@@@@");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		try {
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// Query first, Cloud second, as in the other PDF exports.
			boolean isReportCreated = reportService.createPdfForBackupOverview(reportQueryElement,cl.getCloud());
			if (isReportCreated) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

	}
	/**
	 * Same flow, producing the no-backup PDF; false still maps to 403 here, unlike
	 * createExcelNoBackup which uses 204.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/noBackup/createPdf/", method = RequestMethod.POST)
	public void createPdfForNoBkpHistoryReport(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		logger.debug("@@@@@@@@@create pdf for No bkp History report@@@@@@@@");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		try {
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// Query first, Cloud second.
			boolean isReportPdfCreated = reportService.createPdfForNoBackupHistory(reportQueryElement,cl.getCloud());
			if (isReportPdfCreated) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

	}
	/**
	 * Daily overview PDF; needs the cloud properties, fetched before authorization as in the Excel
	 * variant.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/daily/bkpoverview/createPdf/", method = RequestMethod.POST)
	public void createPdfForUserDailyBkpOverviewReport(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		logger.debug("@@@@@@@@@create pdf for user daily bkp overview report@@@@@@@@");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}
		try {
			int cloudId = cl.getCloud().getCloudId();
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// Passes the cloud id rather than the Cloud, plus the same two property flags the
			// Excel variant uses.
			boolean isReportPdfCreated = reportService.createPdfForUserDailyBkpOverviewReport
					(reportQueryElement,cloudId,cloudPropertyElement.isShowLatestBkpInfo(),cloudPropertyElement.isHideCompressedSize());
			if (isReportPdfCreated) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

	}
	/**
	 * Agent-to-server connection PDF; license, authorization and the merge run outside the try, so
	 * only the service call is covered by the catch.
	 */
	@RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/report/lastAgentServerConnectionDetails/createPdf/", method = RequestMethod.POST)
	public void createPdfForAgentToServerConnectionReport(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		logger.debug("@@@@@@@@@create pdf for last Agent Server Connection Details  report@@@@@@@@");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}

		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
			return;
		}
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
		try {
		     
			if(reportService.createPdfForAgentToServerConnectionReport(cl.getCloud(),reportQueryElement)){
				 
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
		}  catch (Exception ex) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
	}
	
	/**
	 * Restore-history PDF; unlike its neighbours it switches to the stored cloud name and catches
	 * only BaseException.
	 */
	@RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/report/userinfo/restoreHistory/createPdf/", method = RequestMethod.POST)
	public void createPdfForUserInfoRestoreHistory(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("@@@@@@@@@create pdf for last restore History report@@@@@@@@");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);

			// Cloud first and query second for this export.
			boolean isReportPdfCreated = reportService.createPdfForUserInfoRestoreHistory(cl.getCloud(), reportQueryElement);
			if (isReportPdfCreated) {
				response.setStatus(HttpStatus.SC_OK);
			} else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}

		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + e.getMessage());
			logger.error(EXCEPTION + e);
		}
	}
	
	/**
	 * Failed-job PDF with the same license, authorization and merge steps, catching only
	 * BaseException.
	 */
	@RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/report/failedJob/notifications/createPdf/", method = RequestMethod.POST)
	public void createPdfForFailedJobNotificationHistory(@PathVariable("cloudName") String cloudName,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletRequest request,
			HttpServletResponse response) {
		  
		  logger.debug("generating pdf for failed backup files");
			try {
				CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!this.checkLicense(cl, response)) {
					response.setStatus(HttpStatus.SC_BAD_REQUEST);
					return;
				}
				cloudName = cl.getCloud().getCloudName();
				int cloudId = cl.getCloud().getCloudId();
				String token = request.getHeader("token");
				User user = new User();
				if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
					return;
				}
				checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
				// Takes the cloud id rather than the Cloud; true gives 200 and false 403.
				boolean isReportPdfCreated = reportService.createPdfForFailedJobNotificationHistory(cloudId, reportQueryElement);
				if(isReportPdfCreated)
				  response.setStatus(HttpStatus.SC_OK);
				else
				response.setStatus(HttpStatus.SC_FORBIDDEN);
				  } catch (BaseException e) {
					  response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
						logger.trace(EXCEPTION + e);
						logger.error(EXCEPTION + e.getMessage());
			   }
			logger.debug(" end of generating pdf Fof failed backup files");
	}
	
	
	/**
	 * Backup-summary PDF; the path and log text differ from the Excel variant only in the
	 * createPdf suffix.
	 */
	@RequestMapping(value = "/versions/{versionnumber}/clouds/{cloudName}/report/backupSummary/createPdf/", method = RequestMethod.POST)
	public void createPDFBackupSummary(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response) {
		
		logger.debug("inside /report/backupSummary/excel/  generate createPdf api's");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			return;
		}

		int cloudId = cl.getCloud().getCloudId();
		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
			return ;
		}
		
		try {
			// Only the noOfDays field of the body is passed to the service; true gives 200 and
			// false 204.
			if(reportService.createPDFBackupSummary(cl.getCloud(),reportQueryElement.getNoOfDays())) {
				response.setStatus(HttpStatus.SC_OK);
			}
			else {
				response.setStatus(HttpStatus.SC_NO_CONTENT);
			}
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
		}
	
	}
	
	/**
	 * Versioned paged overview: loads every matching row, then returns one page of it with
	 * metadata built from the cloud's report row count.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/backup/user/overviewReport", method = RequestMethod.POST)
	@ResponseBody
	public Object getOverview(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response,@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
	
		logger.debug("inside versions/{versionNumber}/clouds/{cloudName}/backup/user/overviewReport/");
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!this.checkLicense(cl, response)) {
			logger.debug(INVALID_CLOUD_NAME);
			// Errors return a toJSON body rather than null because this is a @ResponseBody
			// handler; 1202 for a rejected license and 1201 for failed authorization are the same
			// pair every versioned paged handler uses.
			return toJSON(1202);
		}
		Cloud cloud = cl.getCloud();
		cloudName = cloud.getCloudName();
		int cloudId = cloud.getCloudId();
		int pageNumber = 0;
		int skipValue = 0;
		// pageNumber is 1-based and skipValue is the 0-based page index for getPage: page 3 gives
		// index 2.
		if (pageNumberInteger != null) {
			pageNumber = pageNumberInteger;
			skipValue = pageNumber - 1;
		}
		String token = request.getHeader("token");
		User user = new User();
		if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
			return toJSON(1201);
		}
		boolean isODBBackupEnabled = isODBBackupEnabled(cloud.getCloudCustomisableDetails());
		boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cloud.getCloudCustomisableDetails());
		// Fetched before the merge because its row count is needed both in the query and in the
		// paging below.
		CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
		// The row count per page from cloud properties is written into the query before the
		// service call and used again as the getPage size.
		reportQueryElement.setRowsPerPage(cloudPropertyElement.getReportRows());
		checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
		List<BackupOverviewElement> backupOverviewElementList = new ArrayList<>();
		BackupoverviewResponse backupoverviewResponse = new BackupoverviewResponse();
		try {
			// The service returns every matching row; paging happens in memory below.
			backupOverviewElementList = reportService.getAllBackupOverviewElementsByNewQuery(cloud,reportQueryElement,isODBBackupEnabled|| isExchangeBackupEnabled);
			// The total is the size of the full list, taken before slicing, so the metadata counts
			// every matching row.
			long totalRecordsCount = backupOverviewElementList.size();
			// With 25 rows per page and page 3, getPage starts at index 50 and returns rows 50 to
			// 74 of the full list.
			List<BackupOverviewElement> resultList = getPage(backupOverviewElementList, skipValue, cloudPropertyElement.getReportRows());
			backupoverviewResponse.setBackupOverview(resultList);
			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpStatus.SC_OK);
			logger.debug(".....overview results ...."+pageNumber + "/" + totalRecordsCount);
			// The metadata uses the same per-cloud row count as the slice, so page count and page
			// content agree.
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), backupoverviewResponse);
		} catch (Exception ex) {
			response.setHeader("errorMessage", EXCEPTION);
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(EXCEPTION + ex);
			logger.error(EXCEPTION + ex.getMessage());
			return  toJSON(HttpStatus.SC_BAD_REQUEST);
		}
		
	}

	
	/**
	 * Versioned paged backup history; the page size comes from cloud properties rather than the
	 * global display-record setting.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory", method = RequestMethod.POST)
	@ResponseBody
	public Object getBackupHistory(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response,@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		logger.debug("calling load backupHistory ...versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory....");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				return toJSON(1202);
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			int pageNumber = 0;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			// Fetched after authorization; its report row count sets the page size of the slice
			// below.
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// skipValue and pageNo both receive the 0-based page index before the query runs.
			reportQueryElement.setSkipValue(skipValue);
			reportQueryElement.setPageNo(skipValue);
			logger.debug(skipValue +"...pagenum.." +pageNumber);
			List<BackupHistoryElement> backupHistoryElements = reportService.getBackupHistoryElement(cloud, reportQueryElement);
			BackupHistoryResponse histoyResponse = new BackupHistoryResponse();
			// The total is the size of the list the service returned, taken before slicing.
			long totalRecordsCount = backupHistoryElements.size();
			// Slices with the skip value just written into the query, i.e. the same 0-based index.
			List<BackupHistoryElement> resultList = getPage(backupHistoryElements, reportQueryElement.getSkipValue(), cloudPropertyElement.getReportRows());
			histoyResponse.setBackupHistoryElement(resultList);
			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpStatus.SC_OK);
			logger.debug(totalRecordsCount +".....pagination logs... "+pageNumber);
			logger.debug(totalRecordsCount+"end of calling load backupHistory ...versions/{versionNumber}/clouds/{cloudName}/report/user/backupHistory....");
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(), paramSet), histoyResponse);
		} catch (Exception e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			return this.toJSON(HttpStatus.SC_BAD_REQUEST);
		}
	}
	
	/**
	 * Versioned paged failed-backup report; page size is the global display-record count rather
	 * than a cloud property.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/failedBackup", method = RequestMethod.POST)
	@ResponseBody
	public Object getFailedBackup(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response,@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		logger.debug("calling load versions/{versionNumber}/clouds/{cloudName}/report/failedBackup.. ..." + pageNumberInteger);
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return toJSON(1202);

			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			int pageNumber = pageNumberInteger;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);

			}

			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			reportQueryElement.setSkipValue(skipValue);
			logger.debug("...pagenum report.." +pageNumber);
			NotificationElementList notificationHistoryElement = reportService.getFailedNotificationHistoryElementForReport(cl.getCloud(), reportQueryElement);
			// The total is the number of failed rows in the service result, counted before
			// slicing.
			long totalRecordsCount = notificationHistoryElement.getNotificationHistoryElementList().size();
			// Sliced by getPage with the 0-based index and the global display-record count.
			List<NotificationHistoryElement> results = getPage(notificationHistoryElement.getNotificationHistoryElementList(), reportQueryElement.getSkipValue(),
					PCHelperConstant.getReportDisplayRecords());
			NotificationElementList elementList = new NotificationElementList();
			elementList.setNotificationHistoryElementList(results);
			// The response carries only the paged failed rows; the delayed and current-batch lists
			// are replaced with empty lists.
			elementList.setDelayedNotificationHistoryElements(new ArrayList<>());
			elementList.setCurrentBatchElements(new ArrayList<>());
			NotificationElementResponse elementResponse = new NotificationElementResponse();
			elementResponse.setNotificationElementList(elementList);
			response.setStatus(HttpStatus.SC_OK);
			Map<String, String[]> paramSet = request.getParameterMap();
			logger.debug(PCHelperConstant.getReportDisplayRecords()+"....total count of failed files ... "+totalRecordsCount);
			logger.debug(request.getRequestURI()+ "end of calling load versions/{versionNumber}/clouds/{cloudName}/report/failedBackup.. ..." + pageNumber + "/" + totalRecordsCount);
			// Metadata uses the same global display-record count as the slice and the client's
			// original page number.
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(PCHelperConstant.getReportDisplayRecords(), pageNumber, totalRecordsCount,
					request.getRequestURI(), paramSet), elementResponse);
		} catch (Exception e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			return toJSON(HttpStatus.SC_INTERNAL_SERVER_ERROR);

		}
	}
 
	
	/**
	 * Versioned paged no-backup report; the list and the total come from two separate service
	 * calls with the same query.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/noBackup", method = RequestMethod.POST)
	@ResponseBody
	public Object getSystemwithoutBackup(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response,@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		logger.debug("calling load noBackup ...");

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return toJSON(1202);

			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			int pageNumber = pageNumberInteger;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);

			}

			// skipValue is set before the policy merge here, the reverse of getFailedBackup; the
			// merge never touches skipValue, so the order has no effect.
			reportQueryElement.setSkipValue(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			List<BackupHistoryElement> backupHistoryElements = reportService.getNoBackup(cl.getCloud(), cloudName, reportQueryElement);
			// The total comes from a dedicated count query rather than from the size of the
			// returned list.
			long totalRecordsCount = reportService.getNoBackupTotalCount(cloud,reportQueryElement);
			// Sliced in memory with the global display-record count, using the 0-based index
			// stored in the query.
			List<BackupHistoryElement> resultList = getPage(backupHistoryElements, reportQueryElement.getSkipValue(), PCHelperConstant.getReportDisplayRecords());
			for(BackupHistoryElement backupHistoryElement : resultList)
			{
				logger.debug("..... results .... " + backupHistoryElement.getUserName() +"..."+backupHistoryElement.getDeviceName());
			}
			BackupHistoryResponse histoyResponse = new BackupHistoryResponse();
			histoyResponse.setBackupHistoryElement(resultList);
			
			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpStatus.SC_OK);
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(PCHelperConstant.getReportDisplayRecords(), pageNumber, totalRecordsCount, request.getRequestURI(),
					paramSet), histoyResponse);

		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			return this.toJSON(HttpStatus.SC_BAD_REQUEST);
		}

	}
	
	//This method is used to write pagination logic over list  
	public static <T> List<T> getPage(List<T> sourceList, int page, int pageSize) {
	    // A zero or negative page size is rejected before the index arithmetic below.
	    if(pageSize <= 0 ) { 
	        throw new IllegalArgumentException("invalid page size: " + pageSize);
	    }

	    // page is a 0-based index: page 2 with a page size of 10 starts at index 20.
	    int fromIndex = page * pageSize;
	    // A null list or a start beyond the end gives an immutable empty list; a start exactly at
	    // the end passes and yields an empty subList, e.g. 20 rows with page 2 and size 10.
	    if(sourceList == null || sourceList.size() < fromIndex){
	        return Collections.emptyList();
	    }

	    // Returns a subList view backed by sourceList, not a copy; the end is capped at the list
	    // size, so 25 rows with page 2 and size 10 give rows 20 to 24.
	    return sourceList.subList(fromIndex, Math.min(fromIndex + pageSize, sourceList.size()));
	}
	 
	/**
	 * Versioned paged restore history: the service returns the full list and getPage slices it
	 * with the global display-record count.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/restoreHistory", method = RequestMethod.POST)
	@ResponseBody
	public Object getRestoreHistory(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			 @RequestBody ReportQueryElement reportQueryElement, HttpServletResponse response,@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		logger.debug("calling load restoreHistory ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return toJSON(1202);
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			int pageNumber = pageNumberInteger;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			// Only pageNo is set on the query here; the slice below uses the local skip value
			// directly.
			reportQueryElement.setPageNo(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// The merge has already run, so the service sees the read-only admin's policies when
			// no user or policy filter was sent.
			List<RestoreHistoryElement> restoreHistoryElements = reportService.getRestoreHistoryElementForReport(cloud, reportQueryElement);
			long totalRecordsCount = restoreHistoryElements.size();
			RestoreHistoyResponse histoyResponse = new RestoreHistoyResponse();
			// Sliced with the local 0-based index and the global display-record count.
			List<RestoreHistoryElement> resultList = getPage(restoreHistoryElements, skipValue, PCHelperConstant.getReportDisplayRecords());
			histoyResponse.setRestoreHistoryElement(resultList);
			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpStatus.SC_OK);
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(PCHelperConstant.getReportDisplayRecords(), pageNumber, totalRecordsCount,
					request.getRequestURI(), paramSet), histoyResponse);
		}
		 catch (BaseException e) {
				response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY+ e);
				logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
				return this.toJSON(HttpStatus.SC_BAD_REQUEST);
			}
	}
 
	/**
	 * Versioned storage utilization report: the total comes from a count query and the rows from
	 * the daily overview service with the same query.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/storageUtilizitaion", method = RequestMethod.POST)
	@ResponseBody
	public Object getStorageUtilization(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
 

		logger.debug("calling load storageUtilizitaion ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return toJSON(1202);

			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			int pageNumber = 0;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			// Page size for the metadata is the global display-record count.
			int recordsCount = PCHelperConstant.getReportDisplayRecords();
			
			//Set policies condition if admin
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			reportQueryElement.setSkipValue(skipValue);
			
			//Set policies condition if admin
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			// The total is counted over the same merged query the list is loaded with, after the
			// skip value has been set.
			long totalRecordsCount = reportService.getCountStorageUtilizeReport(cloud, reportQueryElement);
			reportQueryElement.setSkipValue(skipValue);
			// The list is returned as the service produced it, with no in-memory slicing by
			// getPage.
			List<DailyUserBackupOverViewElement> dailyUserBackupOverViewList = reportService.getDailyUserBackupOverview(cl.getCloud(),reportQueryElement);
			DailyUserBackupOverViewResponse backupOverViewResponse = new DailyUserBackupOverViewResponse();
			backupOverViewResponse.setOverview(dailyUserBackupOverViewList);
			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpStatus.SC_OK);
			logger.debug("" +skipValue + ".... storage utilization report end ..." +pageNumber +"/" +totalRecordsCount);
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(recordsCount,pageNumber , totalRecordsCount, request.getRequestURI(),
					paramSet), backupOverViewResponse);

		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			return this.toJSON(HttpStatus.SC_BAD_REQUEST);
		}
	}
 
	/**
	 * Versioned device heartbeat report built from the agent-to-server connection details, paged
	 * in memory.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/deviceHeartBeat", method = RequestMethod.POST)
	@ResponseBody
	public Object getDeviceHeartBeat(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportQueryElement reportQueryElement,HttpServletResponse response,
			@RequestParam(value = "pageNumber") Integer pageNumberInteger) {
		logger.debug("calling load deviceHeartBeat ..."+pageNumberInteger);
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return toJSON(1202);
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			int pageNumber = 0;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			int recordsCount = PCHelperConstant.getReportDisplayRecords();
			
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
		
			reportQueryElement.setSkipValue(skipValue);
			checkIsReadOnlyAdminAndSetPolicies(reportQueryElement, cloudName, cloudId, user);
			DevicePolicyDetailsResponse devicePolicyDetailsResponse = new DevicePolicyDetailsResponse();
			// Same service call as the JSON and Excel agent-connection handlers, returning the
			// full list.
			List<DevicePolicyDetailsElement> devicePolicyDetailsList = reportService.getLastAgentServerConnectionDetails(cl.getCloud(),
					reportQueryElement);
			// The total is the full list size, taken before slicing.
			int totalCount = devicePolicyDetailsList.size();
			logger.debug(skipValue +"....before results.... "+totalCount);
			// Sliced with the 0-based index and the global display-record count, the same count
			// used for the metadata.
			List<DevicePolicyDetailsElement> results = getPage(devicePolicyDetailsList, skipValue, PCHelperConstant.getReportDisplayRecords());
			response.setStatus(HttpStatus.SC_OK);
			devicePolicyDetailsResponse.setDevicePolicyDetailsList(results);
			Map<String, String[]> paramSet = request.getParameterMap();
			response.setStatus(HttpStatus.SC_OK);
			logger.debug("end of calling load deviceHeartBeat ..."+pageNumber + "/" +totalCount);
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(recordsCount,pageNumber , totalCount, request.getRequestURI(),
					paramSet), devicePolicyDetailsResponse);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			return this.toJSON(HttpStatus.SC_BAD_REQUEST);
		}

	}
	
	/**
	 * 
	 * This method is used to get information about current running backup.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return JSON with the running backups and paging metadata.
	 * 
	 * handle the current running backup status.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/currentBackup", method = RequestMethod.POST)
	@ResponseBody
	public Object getCurrentRunningBkp(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response,@RequestParam(value = "pageNumber") int pageNumberParam) {
		logger.debug("calling load currentBkp notifications ... ");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			// pageNumber is a primitive int parameter here, so there is no null case to handle.
			int pageNumber = pageNumberParam;
			String token = request.getHeader("token");
			// backupType and searchValue are optional header filters; searchValue also decides how
			// the total is counted below.
			String backupType = request.getHeader("backupType");
			String searchValue = request.getHeader("searchValue");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			// 1-based page to 0-based index: page 1 and any page below 1 give index 0.
			int pagNum = 0;
			if (pageNumber > 0) {
				pagNum = pageNumber - 1;
			}
			ReportQueryElement reportQueryElement = new ReportQueryElement();
			// The fresh query carries only the page index; the other filters go to the service as
			// separate arguments.
			reportQueryElement.setPageNo(pagNum);
			NotificationElementList notificationHistoryElement = reportService
					.getCurrentBkpNotificationHistoryElement(cloudId, reportQueryElement, searchValue, backupType);
			NotificationElementResponse elementResponse = new NotificationElementResponse();
			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}
			Map<String, String[]> paramSet = request.getParameterMap();
			long totalRecordsCount = 0l;
			// Without a search value the total comes from a count query over the cloud's batches;
			// with one, it is the number of current-batch rows the service returned.
			if(StringUtils.isEmpty(searchValue)) {
				totalRecordsCount = reportService.getAllBackupBatchCountForStatus(cloud.getCloudId(), reportQueryElement);
			}
			else {
				totalRecordsCount = notificationHistoryElement.getCurrentBatchElements().size();
			}
			elementResponse.setNotificationElementList(notificationHistoryElement);
			response.setStatus(HttpStatus.SC_OK);
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(),
					paramSet), elementResponse);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			return this.toJSON(HttpStatus.SC_BAD_REQUEST);
		}
	}
	
	/**
	 * 
	 * This method is used to get information about current running restore.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return JSON with the running restores and paging metadata.
	 * 
	 * handle the current running restore status.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/currentRestore", method = RequestMethod.POST)
	@ResponseBody
	public Object getCurrentRunningRestore(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response,@RequestParam(value = "pageNumber") int pageNumberParam) {
		logger.debug("calling load currentRestore ... ");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			int pageNumber = pageNumberParam;
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			// Same 1-based to 0-based conversion as the running-backup handler.
			int pagNum = 0;
			if (pageNumber > 0) {
				pagNum = pageNumber - 1;
			}
			ReportQueryElement reportQueryElement = new ReportQueryElement();
			reportQueryElement.setPageNo(pagNum);
			NotificationElementList notificationHistoryElement = reportService
					.getCurrentRestoreNotificationHistoryElement(cloudId, reportQueryElement);
			NotificationElementResponse elementResponse = new NotificationElementResponse();
			if (notificationHistoryElement == null) {
				notificationHistoryElement = new NotificationElementList();
			}

			Map<String, String[]> paramSet = request.getParameterMap();
			// The total always comes from the count query here, since this endpoint has no search
			// filter.
			long totalRecordsCount = reportService.getAllRestoreCountForStatus(cloud.getCloudId(),reportQueryElement);
			elementResponse.setNotificationElementList(notificationHistoryElement);
			response.setStatus(HttpStatus.SC_OK);
			return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(),
					paramSet), elementResponse);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
			logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
			return this.toJSON(HttpStatus.SC_BAD_REQUEST);
		}
	}
	
	//for calculating the record offset of a page
	private int getOffset(int pageNum, int rows) {
		// Offset of a 0-based page: page 2 with 25 rows gives 50; page 0, a negative page or a
		// non-positive row count all give 0.
		int offset = 0;
		if (pageNum == 0 && rows > 0) {
			offset = 0;
		} else if ((pageNum > 0) && (rows > 0)) {
			offset = (rows * pageNum);
		}
		return offset;
	}
	
	/**
	 * 
	 * This method is used to get the backup activity history of a device.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param reportQueryElement
	 *            is user for fetching backup activity of the device.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return JSON with the backup activity history and paging metadata.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory", method = RequestMethod.POST)
	@ResponseBody
	public Object getDeviceBackupActivityHistory(@PathVariable("cloudName") String cloudName, @RequestBody ReportQueryElement reportQueryElement,

			HttpServletRequest request, HttpServletResponse response,@RequestParam(value = "pageNumber") int pageNumberParam) {
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				return toJSON(1202);
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			int pageNumber = pageNumberParam;
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
			// 1-based page to 0-based index; 0 or negative stays at index 0.
			int pagNum = 0;
			if (pageNumber > 0) {
				pagNum = pageNumber - 1;
			}

			// Passes an empty string as the third argument and the device UUID from the body, with
			// the 0-based page index.
			List<BackupActivityHistoryElement> list = backupService.getAllBackupBatchForDeviceWthPagination(cloudId, cloudName, "",reportQueryElement.getDeviceUUID(), pagNum);
			BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
			Map<String, String[]> paramSet = request.getParameterMap();
			long  totalRecordsCount = 0l;
			// The total is counted by the report service over the Cloud and the same body,
			// separately from the list call.
			totalRecordsCount = reportService.getCountOfBackupHistoryWithoutTime(cl.getCloud(), reportQueryElement);
				logger.debug(pagNum + ".... pagenumber..."+pageNumber);
				logger.debug(list.size() + "....total count for report ..." +totalRecordsCount);
				elementResponse.setBackupActivityHistoryElement(list);
				response.setStatus(HttpStatus.SC_OK);
				logger.debug("....end of report calling versions/{versionNumber}/clouds/{cloudName}/report/backupActivityHistory ... ...");
				return this.toJSON(HttpStatus.SC_OK, this.getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(),
						paramSet), elementResponse);
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			// Any failure returns null with status 500, not a toJSON error body.
			return null;
		}

	}
	
	/**
	 * 
	 * This method is used to get information about backup attempts of a batch.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return JSON with the backup attempts.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/report/backupAttemps", method = RequestMethod.POST)
	@ResponseBody
	public Object getBackupAttemps(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/report/backupAttemps ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				return toJSON(1202);
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			// The batchId header selects the batch; a missing header reaches the service as null.
			String batchId = request.getHeader("batchId");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			// No paging here: every attempt of the batch is returned in one response.
			List<BackupAttemptElement> list = backupService.getBackupAttemps(cloudId, batchId);
			BackupActivityHistoryResponse elementResponse = new BackupActivityHistoryResponse();
			elementResponse.setBackupAttemptElements(list);
			response.setStatus(HttpStatus.SC_OK);
			// Only the status and the attempt list are returned, without paging metadata.
			return this.toJSON(HttpStatus.SC_OK, elementResponse);
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			return null;
		}

	}
	/**
	 * 
	 * This method is used to get information about report scheduler.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 * 
	 * handle the current report scheduler
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/{schedulerName}", method = RequestMethod.GET)
	public ModelAndView getReportScheduler(@PathVariable("cloudName") String cloudName,@PathVariable("schedulerName") String schedulerName,
			 HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load getReportScheduler ..." +schedulerName);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			 // The optional id header narrows the lookup alongside the schedulerName path
			 // variable; null is passed when absent.
			 String id = request.getHeader("id");
			User user = new User();
			if (!this.performAuthorization(cl.getCloud().getCloudId(), cloudName, token, user, response)) {
				return null;
			} 
			// Any null or empty result becomes an empty list so the stream filter below always has
			// input.
			List<ReportSchedulerElement> reportConfigBySchedulerName =  reportService
					.getReportConfigBySchedulerName(cl.getCloud().getCloudId(),schedulerName,id);
			if (CollectionUtils.isEmpty(reportConfigBySchedulerName)) {
				reportConfigBySchedulerName = new ArrayList<>();
				}
			if(user != null) {
				// Read-only admins see only schedules whose createdBy equals their user name
				// ignoring case; schedules with an empty createdBy are dropped for them.
				if(user.isReadOnlyAdmin()) {
					reportConfigBySchedulerName = reportConfigBySchedulerName.stream().filter(sch-> !StringUtils.isEmpty(sch.getCreatedBy())&&
							sch.getCreatedBy().equalsIgnoreCase(user.getUserName()))
					.collect(Collectors.toList());
				}
			}
			modelAndView.addObject(reportConfigBySchedulerName);
			response.setStatus(HttpStatus.SC_OK);
			return modelAndView;
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load getUserInfoRestoreHistory ..." + e);
			logger.error("Error failed to load getUserInfoRestoreHistory ..." + e.getMessage());
			logger.debug("end of loading getUserInfoRestoreHistory ...");
			return modelAndView;
		}
	}
	
	/**
	 * 
	 * This method is used to save a report scheduler configuration.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/", method = RequestMethod.POST)
	public void saveReportScheduler(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			@RequestBody ReportSchedulerElement reportSchedulerElement
			, HttpServletResponse response) {
		logger.debug("calling saveReportScheduler...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			logger.debug("...reportSchedulerElement.."+reportSchedulerElement.getDisplayName());
			// The User filled in by authorization is passed along with the schedule body; true
			// gives 200 and false 403.
			boolean saveReportConfigByScheduler = reportService.saveReportConfigByScheduler(cloudId,reportSchedulerElement,user);
			logger.debug("...saveReportConfigByScheduler.."+saveReportConfigByScheduler);
			if(saveReportConfigByScheduler) {
				response.setStatus(HttpStatus.SC_OK);
			}
			else {
				response.setStatus(HttpStatus.SC_FORBIDDEN);
			}
			
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
		 
		}
	}
	
	/**
	 * 
	 * This method is used to delete report scheduler configuration.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/reportScheduler/{schedulerName}", method = RequestMethod.DELETE)
	public void deleteReportScheduler(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("calling deleteReportScheduler...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return;
			}
			// Both the id and the scheduler name come from headers; the {schedulerName} path
			// segment is not bound in this handler, and the header name is used only in the audit
			// record.
			String id = request.getHeader("id");
			String schedulerName = request.getHeader("schedulerName");
			// read-only admins delete only the schedules they created, as they list only those
			if (user.isReadOnlyAdmin() && reportService.getReportConfigBySchedulerName(cloudId, null, id).stream()
					.noneMatch(sch -> user.getUserName().equalsIgnoreCase(sch.getCreatedBy()))) {
				// noneMatch is also true for an empty lookup, so a read-only admin receives 403
				// for an id that matches no schedule.
				response.setStatus(HttpStatus.SC_FORBIDDEN);
				return;
			}
			// Deletion happens before the audit record; if saving the audit record throws, the
			// schedule is already gone while the response is 500.
			reportService.deleteReportSchedulerById(cloudId,id);
			// The audit entry records the cloud, the fixed action text, the acting user, the
			// scheduler name header, the Portal source, the current time in milliseconds and the
			// deleted-schedule action type.
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "deleted schedule ", user.getUserName(), 
					schedulerName, "Portal", System.currentTimeMillis(), PCActionTypes.DELETED_SCHEDULE.getActionTypeValue());
			response.setStatus(HttpStatus.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());
		}
	}
	/**
	 * 
	 * This method is used to get the restore progress of a device.
	 * 
	 * @param cloudName
	 *            is name of the cloud.
	 * 
	 * @param request
	 *            is used to get the header request data.
	 * 
	 * @param response
	 *            is used to get the response from controller.
	 * 
	 * @return modelAndView is used to add object and setting view name.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/restoreEventsProgress/{deviceUUID}", method = RequestMethod.GET)
	public ModelAndView getRestoreProgressEvents(@PathVariable("cloudName") String cloudName,@PathVariable("deviceUUID") String deviceUUID,
			 HttpServletRequest request, HttpServletResponse response) {
		
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		 // The content type is set before the license check, so it applies to every outcome,
		 // including the early returns.
		 response.setContentType("text/html; charset=UTF-8");
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/restoreEventsProgress/...  to get restoreEvents of "+deviceUUID);
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!this.checkLicense(cl, response)) {
				response.setStatus(HttpStatus.SC_BAD_REQUEST);
				return null;
			}
			Cloud cloud = cl.getCloud();
			int cloudId = cloud.getCloudId();
			cloudName = cloud.getCloudName();
			
			String token = request.getHeader("token");
			User user = new User();
			if (!this.performAuthorization(cloudId, cloudName, token, user, response)) {
				return null;
			}
			// A null result means no progress record exists yet for this device.
			RestoreProgressEvents restoreProgressEvents = reportService.getRestoreEventProgressByUUID(cloudId,deviceUUID);
			RestoreProgressEventsElement restoreProgressEventsElement = null;
			 // With no progress record the restore event decides the answer: no event at all gives
			 // 204 with an empty model, while an event gives a zeroed progress element with 206
			 // Partial Content.
			 if(restoreProgressEvents == null) {
				 logger.error("... restore not started ... ");
				 RestoreEventsElement restoreEventByUUIDAndFolder = reportService.getRestoreEventByUUIDAndFolder(cloudId,deviceUUID,"");
				 if(restoreEventByUUIDAndFolder == null) {
					 logger.debug(".......#$$#$#$..RestoreEventsElement is null.");
					 response.setStatus(HttpStatus.SC_NO_CONTENT);
					 return modelAndView;
				 }
				 // Every counter starts at 0 so the client receives a complete object before any
				 // progress has been stored.
				 restoreProgressEventsElement= new RestoreProgressEventsElement();
				 restoreProgressEventsElement.setDeviceUUID(deviceUUID);
				 restoreProgressEventsElement.setRestoredFiles(0L);
				 restoreProgressEventsElement.setRestoredFilesForFolder(0L);
				 restoreProgressEventsElement.setRestoredPctForFolder(0L);
				 restoreProgressEventsElement.setSize(0L);
				 restoreProgressEventsElement.setSubject("");
				 restoreProgressEventsElement.setTotalNoOfFilesForRestore(0L);
				 restoreProgressEventsElement.setTotalNoOfRestoreFilesForFolder(0L);
				 restoreProgressEventsElement.setTotalRestorePct(0L);
				 // Folder label priority: the event's file path when present, else In place
				 // restore for in-place restores, else All Drives.
				 if(restoreEventByUUIDAndFolder != null && restoreEventByUUIDAndFolder.getFileElement() != null && 
						 !StringUtils.isEmpty(restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath())) {
					 restoreProgressEventsElement.setCurrentFolderPath(restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath());
				 }
				 else if(restoreEventByUUIDAndFolder.isInPlaceRestore()) {
						restoreProgressEventsElement.setCurrentFolderPath("In place restore");
					} else {
						restoreProgressEventsElement.setCurrentFolderPath("All Drives");
				} 
					modelAndView.addObject(restoreProgressEventsElement);
					response.setStatus(HttpStatus.SC_PARTIAL_CONTENT);
					return modelAndView;
			 }
			 restoreProgressEventsElement =new RestoreProgressEventsElement();
			 // Copies the properties whose names and types match from the stored progress record;
			 // the folder path, formatted size and percentage are then set here.
			 BeanUtils.copyProperties(restoreProgressEvents, restoreProgressEventsElement);
			 // The same restore event lookup as above, used here only to choose the folder label;
			 // a null event leads to All Drives.
			 RestoreEventsElement restoreEventByUUIDAndFolder = reportService.getRestoreEventByUUIDAndFolder(cloudId,deviceUUID,"");
			 if(restoreEventByUUIDAndFolder != null && restoreEventByUUIDAndFolder.getFileElement() != null && 
					 !StringUtils.isEmpty(restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath())) {
				 restoreProgressEventsElement.setCurrentFolderPath(restoreEventByUUIDAndFolder.getFileElement().getFileCompletePath());
			 }
			 else if(restoreEventByUUIDAndFolder != null && restoreEventByUUIDAndFolder.isInPlaceRestore()) {
				 	restoreProgressEventsElement.setCurrentFolderPath("In place restore");
			 } else {
					restoreProgressEventsElement.setCurrentFolderPath("All Drives");
			} 
			// totalsize is divided by 1024 before formatting, so it is treated as bytes: 5242880
			// becomes 5120 KB and then 5.00 MB. A zero size leaves the formatted value as copied.
			if(restoreProgressEvents.getTotalsize() != 0l) {
				 restoreProgressEventsElement.setTotalsizeInFormat(formatFileSizeIncludeKB(restoreProgressEvents.getTotalsize()/1024));
			}
			 // The percentage is computed only when both counts are non-zero, which keeps the
			 // division in getPercentageCompleted off a zero total; otherwise it is forced to 0
			 // whatever was copied.
			 if(restoreProgressEventsElement.getTotalNoOfFilesForRestore() != 0l &&
					 restoreProgressEventsElement.getRestoredFiles() != 0l ) {
			 restoreProgressEventsElement.setTotalRestorePct(getPercentageCompleted(restoreProgressEventsElement.getTotalNoOfFilesForRestore(),
					 restoreProgressEventsElement.getRestoredFiles()));
			}
			 else {
				 restoreProgressEventsElement.setTotalRestorePct(0L);
			 }
			 logger.debug("....pct... "+restoreProgressEventsElement.getTotalNoOfFilesForRestore() +"...." +
			 restoreProgressEventsElement.getRestoredFiles() +"...." +restoreProgressEventsElement.getTotalRestorePct());
			modelAndView.addObject(restoreProgressEventsElement);
			response.setStatus(HttpStatus.SC_OK);
		} catch (Exception e) {
			logger.error(""+e.getMessage());
			response.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			return null;
		}
		return modelAndView;
	}
	/**
	 * Formats a count with the grouping separator of the JVM default locale, e.g. 12500 becomes
	 * 12,500 under an English locale; a new NumberFormat is created on every call.
	 */
	private String getFormattedValue(long totalusers) {
		String formatedTotalUsers = "";
		NumberFormat myFormat = NumberFormat.getInstance();
		myFormat.setGroupingUsed(true);
		formatedTotalUsers = myFormat.format(totalusers);
		return formatedTotalUsers;
	}
	/**
	 * Whole-number percentage, truncated: 7 restored of 9 gives 700/9 = 77. Multiplying before
	 * dividing keeps precision in integer arithmetic. A zero total throws ArithmeticException,
	 * which the caller avoids by checking both counts first, and more restored files than total
	 * yield a value above 100.
	 */
	private long getPercentageCompleted(long totalNoOfFiles, long noOfFilesRestored) {
		logger.debug("..calling getPercentageCompleted.." +totalNoOfFiles+ "...."+noOfFilesRestored);
		long total = 100;
		long percentage = 0;
		percentage = (noOfFilesRestored*total)/totalNoOfFiles;
		logger.debug("..percentage.." +percentage);
		return percentage; 
	}
	
	/**
	 * Like formatFileSize, but it takes kilobytes and adds a KB tier: 512 gives 512.00 KB and 1536
	 * gives 1.50 MB. The comparisons are strict, so exactly 1024 gives m=1.0 and prints 1024.00
	 * KB, while 0 prints 0.00 KB.
	 */
	public static String formatFileSizeIncludeKB(long size) {
	    
		double k =  size;
		double m = size / 1024.0;
	    double g = size / 1024.0 / 1024.0;
	    double t = size / 1024.0 / 1024.0 / 1024.0;
	     
	    DecimalFormat dec = new DecimalFormat("0.00");
	    
	    String hrSize;
	    
	    if( t > 1) {
	        hrSize = dec.format(t).concat(" TB");
	    } else if( g > 1) {
	        hrSize = dec.format(g).concat(" GB");
	    } else if(m > 1) {
	        hrSize = dec.format(m).concat(" MB");
	    } else {
	        hrSize = dec.format(k).concat(" KB");
	    }
	    
	    return hrSize; 
	}
	
}
