/*
 * Spring MVC endpoints that save, create, load, list and block backup policies for a licensed
 * cloud, and that answer a client's policy version check. Every handler passes the same gate
 * before any other work. First, licenseService.validateLicense turns the path cloud name into a
 * cloud id and stored name. Then checkLicense and performAuthorization from BaseController may end
 * the request. Only after that are the policy, user and device services called. Handlers reply
 * with a ModelAndView rendered by a named view, a bare status code, or a toJSON body. A counter
 * shared through MemoryStore caps concurrent version checks: checkGpVersion raises it, and each
 * exit after that lowers it again.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.backup.mem.MemoryStore;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.InclusionFilterService;
import com.zallavia.bp.service.OfficeBackupPolicyService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.PolicyResponse;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.sp.service.SyncPolicyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
 * Handlers inherit checkLicense, performAuthorization, toJSON, getMetadataElement and the
 * authorizationService field, which maps a token back to its user.
 */
@Controller
public class BackupPolicyController extends BaseController {

	private static Logger logger = LoggerFactory
			.getLogger(BackupPolicyController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private BackupPolicyService backupPolicyService;

	@Autowired
	private SyncPolicyService syncPolicyService;

	@Autowired
	private DeviceManagementService deviceManagementService;

	@Autowired
	private InclusionFilterService inclusionFilterService;

	/**
	 * Used to look up a user by name and to count the users mapped to each policy, with one query
	 * per policy listed.
	 */
	@Autowired
	private UserDao userDao;

	/**
	 * Only getAllBackupPolicyNames uses this service, to append its policy names to report
	 * listings.
	 */
	@Autowired
	private OfficeBackupPolicyService odbBackupPolicyService;

	/**
	 * Key under which the count of in-flight version checks lives in MemoryStore; it is touched
	 * only through the three synchronized crawl methods.
	 */
	private static final String CRAWL_LIMIT = "crawlLimit";

	public DeviceManagementService getDeviceManagementService() {
		return deviceManagementService;
	}

	/**
	 * Replaces the autowired device service; checkGpVersion uses whichever instance was set last.
	 */
	public void setDeviceManagementService(
			DeviceManagementService deviceManagementService) {
		this.deviceManagementService = deviceManagementService;
	}

	/**
	 * POST acts as an upsert: it saves the policy whether or not one with the same policygroupName
	 * exists, unless the stored one is blocked.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/save", method = RequestMethod.POST)
	public void saveBackupPolicy(
			@PathVariable("cloudName") String cloudName,
			@RequestBody BackupPolicyElement backupPolicyElement,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling save Policy ..."
				+ backupPolicyElement.isDcmEnabled());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			// checkLicense and performAuthorization both receive the response, so on failure this
			// handler returns without setting a status of its own.
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			// From here on, the licensed cloud's stored name replaces the path value, so the
			// services see that name and not the raw path text.
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}
			// The token's user supplies the user name recorded with the save.
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			logger.debug("************");
			logger.debug("cloudId..........." + cloudId);
			logger.debug("cloudname........" + cloudName);
			logger.debug("backuPolicyElement...maxfilesize....."
					+ backupPolicyElement.getMaxFileSize());
			logger.debug("backuPolicyElement...cloud credentials present....."
					+ (backupPolicyElement.getCloudCredential() != null));
			logger.debug("authorization token for user......"
					+ authorizationTokens.getUser().getUserName());
			// a blocked policy must not be overwritten
			BackupPolicyElement bkpPolicyElement = backupPolicyService
					.getBackupPolicy(cloudId, cloudName,
							backupPolicyElement.getPolicygroupName());
			// Only a blocked existing policy stops the save, with status 331; a missing or
			// unblocked one is written over.
			if (bkpPolicyElement != null) {
				if (bkpPolicyElement.isBlocked()) {
					logger.debug("Backup policy blocked----"
							+ bkpPolicyElement.isBlocked());
					response.setStatus(331);
					return;
				}
			}

			backupPolicyService.saveBackupPolicy(cloudId, cloudName,
					backupPolicyElement, authorizationTokens.getUser()
							.getUserName());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());

		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	/**
	 * PUT on the same path creates and refuses any existing name: a blocked one gives 331, an
	 * unblocked one gives 406, and only a new name is saved.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/save", method = RequestMethod.PUT)
	public void createBackupPolicy(
			@PathVariable("cloudName") String cloudName,
			@RequestBody BackupPolicyElement backupPolicyElement,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling save Policy ..."
				+ backupPolicyElement.isDcmEnabled());
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			// an existing policy is not created again
			BackupPolicyElement bkpPolicyElement = backupPolicyService
					.getBackupPolicy(cloudId, cloudName,
							backupPolicyElement.getPolicygroupName());
			if (bkpPolicyElement != null) {
				if (bkpPolicyElement.isBlocked()) {
					logger.debug("Backup policy Already exists---- and ist blocked....");
					response.setStatus(331);
					return;
				}
				logger.debug("Backup policy Already exists----");
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				return;
			}

			// This is the same service call as the POST save; the existence check above is what
			// makes this a create.
			backupPolicyService.saveBackupPolicy(cloudId, cloudName,
					backupPolicyElement, authorizationTokens.getUser()
							.getUserName());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());

		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	/**
	 * Loads one policy by its path name into the jsonview model. A licence failure or an unknown
	 * name gives 400 and a null view. A BaseException gives 500 but still returns the empty view.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/load/{policyName}/", method = RequestMethod.GET)
	public ModelAndView getBackupPolicys(
			@PathVariable("cloudName") String cloudName,
			@PathVariable("policyName") String policyName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load BackupPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			if (!checkLicense(cl, response)) {
				// Unlike the save handlers, the load handlers force 400 after a failed licence
				// check, whatever checkLicense wrote.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}
			BackupPolicyElement backupPolicyElement = backupPolicyService
					.getBackupPolicy(cloudId, cloudName, policyName);
			if (backupPolicyElement == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());

		}
		logger.debug("end of loading BackupPolicy ...");
		return modelAndView;
	}

	/**
	 * Finds the user named in the userName header, then that user's assigned policy. A missing
	 * user, a user without a policy name, or a policy name with no stored policy each give 400.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/load/userName", method = RequestMethod.GET)
	public ModelAndView getBackupPolicyForUser(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load backupPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader("userName");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}
			User user = userDao.getUserByName(cloudId, userName);
			// StringUtils.isEmpty treats both null and "" as empty, so a user with no assignment
			// stops here before any policy lookup.
			if (user == null || StringUtils.isEmpty(user.getPolicyName())) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			BackupPolicyElement backupPolicyElement = backupPolicyService
					.getBackupPolicy(cloudId, cloudName, user.getPolicyName());
			if (backupPolicyElement == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());

		}
		logger.debug("end of loading backupPolicy ...");
		return modelAndView;
	}

	/**
	 * Lists every backup policy of the cloud, narrowed for read-only admins and optionally cut
	 * down to basic fields.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/load/all", method = RequestMethod.GET)
	public ModelAndView getAllBackupPolicy(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load all backupPolicy ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String loadOnlyBasic = request.getHeader("loadOnlyBasic");
			// This empty User is handed to performAuthorization; the read-only admin checks below
			// read its flags, so they depend on that call filling it in.
			User currentUser = new User();
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response)) {
				return null;
			}
			List<BackupPolicyElement> backupPolicyElements=backupPolicyService.loadAllBackupPolicies(cloudId);
			if (backupPolicyElements.isEmpty()) {
				backupPolicyElements = new ArrayList<>();
			}

			// read-only admins only see the policies assigned to them
			if (currentUser!=null && currentUser.isReadOnlyAdmin()
					&& !CollectionUtils.isEmpty(currentUser.getBackupPoliciesAdmin())) {
				logger.debug("....readonly admin..." + currentUser.getBackupPoliciesAdmin());
				backupPolicyElements = backupPolicyElements.stream()
						.filter(policy -> Objects.nonNull(policy.getPolicygroupName()) && currentUser
								.getBackupPoliciesAdmin().contains(policy.getPolicygroupName()))
						.collect(Collectors.toList());
			} else if (currentUser!=null && currentUser.isReadOnlyAdmin()) {
				backupPolicyElements = new ArrayList<>();
			}
			// with loadOnlyBasic only a reduced set of fields is returned
			List<BackupPolicyElement> responseBackupPolicyElements=new ArrayList<>();
			// Only a loadOnlyBasic header of true, in any case, switches to basic mode, and only
			// when something is left after filtering.
			if (!StringUtils.isEmpty(loadOnlyBasic) && loadOnlyBasic.equalsIgnoreCase("true") 
					&& !CollectionUtils.isEmpty(backupPolicyElements)) {
				for (BackupPolicyElement backupPolicyElement : backupPolicyElements) {
					BackupPolicyElement tempBackupPolicyElement=new BackupPolicyElement();
					tempBackupPolicyElement.setPolicygroupName(backupPolicyElement.getPolicygroupName());
					tempBackupPolicyElement.setMaxVersions(backupPolicyElement.getMaxVersions());
					tempBackupPolicyElement.setScheduleNames(backupPolicyElement.getScheduleNames());
					tempBackupPolicyElement.setInclusionFilterElement(backupPolicyElement.getInclusionFilterElement());
					// The mapped user count is queried per policy and sent as a string, so n
					// policies cost n extra queries.
					tempBackupPolicyElement.setMappedUserCount(Long.toString(userDao
							.getBackupPolicyMappedUserCountbyPolicyName(cloudId, backupPolicyElement.getPolicygroupName())));
					tempBackupPolicyElement.setFilterInclusionName(backupPolicyElement.getFilterInclusionName());
					tempBackupPolicyElement.setSearchFilterInclusionName(backupPolicyElement.getSearchFilterInclusionName());
					responseBackupPolicyElements.add(tempBackupPolicyElement);
				}
			}else {
				// Otherwise the loaded and filtered elements are sent unchanged.
				responseBackupPolicyElements=backupPolicyElements;
			}
			
			modelAndView.addObject(responseBackupPolicyElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all backupPolicy  ..." + e);
			logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());

		}
		logger.debug("end of load all backupPolicy ...");
		return modelAndView;
	}

	/**
	 * Same gate as the other loads, but the policy is looked up through the device UUID and
	 * rendered by xmlview; no policy for the device gives 400.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/load/device/{deviceUUID}/", method = RequestMethod.GET)
	public ModelAndView getBackupPolicyForDevice(
			@PathVariable("cloudName") String cloudName,
			@PathVariable("deviceUUID") String deviceUUID,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load BackupPolicy for device ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}
			BackupPolicyElement backupPolicyElement = backupPolicyService
					.getBackupPolicyForDevice(cloudId, cloudName, deviceUUID);
			if (backupPolicyElement == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			modelAndView.addObject(backupPolicyElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());

		}
		logger.debug("end of loading BackupPolicy deviceuuid ...");
		return modelAndView;
	}

	/**
	 * Returns the sorted policy names the caller may see. With the isReport header set, the names
	 * from the odb policy service are added as well.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupPolicy/loadAllPolicyNames/", method = RequestMethod.GET)
	public ModelAndView getAllBackupPolicyNames(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String isReportFlag = request.getHeader("isReport");
		logger.debug("calling getAllPolicyNames report flag check ..."
				+ request.getHeader("isReport"));
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}

			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");

			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}

			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			User currentUser = authorizationTokens.getUser();
			List<String> backupPolicyNamesList=new ArrayList<>();
			// Backup policy names are listed only when the cloud has a customisable detail named
			// Backup Enabled; otherwise the list starts empty.
			if (isBackupEnabled(cl.getCloud().getCloudCustomisableDetails())) {
				
				// Read-only admins get their assigned names instead of a service lookup, and an
				// empty assignment leaves the list empty.
				if (currentUser.isReadOnlyAdmin()) {
					if (!CollectionUtils.isEmpty(currentUser.getBackupPoliciesAdmin())) {
						backupPolicyNamesList = currentUser.getBackupPoliciesAdmin();
					}
				} else {
					backupPolicyNamesList = backupPolicyService
							.getAllBackupPolicyNames(cloudId, cloudName);
				}
				
			}
			boolean isReport = false;
			// Boolean.parseBoolean accepts only true, in any case; values such as yes or 1 leave
			// isReport false.
			if (!StringUtils.isEmpty(isReportFlag)) {
				isReport = Boolean.parseBoolean(isReportFlag);
			}
			if (isReport) {
				boolean isODBBackupEnabled = isODBBackupEnabled(cl.getCloud()
						.getCloudCustomisableDetails());
				boolean isExchangeBackupEnabled = isExchangeBackupEnabled(cl.getCloud()
                        .getCloudCustomisableDetails());
				// If either OneDrive or Exchange backup is enabled, the odb names are appended
				// under the same read-only admin rule as above.
				if (isODBBackupEnabled || isExchangeBackupEnabled) {
					List<String> odbBackupPolicyNamesList = new ArrayList<>();
					if (currentUser.isReadOnlyAdmin() && !CollectionUtils.isEmpty(currentUser.getOdbPoliciesAdmin())) {
						odbBackupPolicyNamesList = currentUser.getOdbPoliciesAdmin();
					} else if (!currentUser.isReadOnlyAdmin()) {
						odbBackupPolicyNamesList = odbBackupPolicyService.getAllBackupPolicyNames(cloudId, cloudName);
					}
					backupPolicyNamesList.addAll(odbBackupPolicyNamesList);
				}
			}
			// Natural String order is case-sensitive: Zeta sorts before alpha because upper-case
			// letters come first.
			backupPolicyNamesList = backupPolicyNamesList.stream().sorted().collect(Collectors.toList());
			modelAndView.addObject(backupPolicyNamesList);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());

		}
		logger.debug("end of getAllPolicyNames...");
		return modelAndView;
	}

	/**
	 * Feature flags are presence tests. A detail whose name matches exactly turns the feature on,
	 * its value is never read, and an empty list gives false.
	 */
	private static boolean isODBBackupEnabled(
			List<CloudCustomisableDetails> list) {
		boolean isODBUserLevelAcctEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("OneDrive Backup Enabled".equals(customisableDetails.getName())) {
				isODBUserLevelAcctEnabled = true;
				break;
			}
		}
		return isODBUserLevelAcctEnabled;
	}
	/**
	 * The same exact-name presence test, for Backup Enabled.
	 */
	private static boolean isBackupEnabled(
			List<CloudCustomisableDetails> list) {
		boolean isBackupEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("Backup Enabled".equals(customisableDetails.getName())) {
				isBackupEnabled = true;
				break;
			}
		}
		return isBackupEnabled;
	}

	/**
	 * The same exact-name presence test, for Exchange Backup Enabled.
	 */
	private static boolean isExchangeBackupEnabled(
			List<CloudCustomisableDetails> list) {
		boolean isExchangeBackupEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("Exchange Backup Enabled".equals(customisableDetails.getName())) {
				isExchangeBackupEnabled = true;
				break;
			}
		}
		return isExchangeBackupEnabled;
	}
	
	/**
	 * Tells a client whether its policy changed since lastModifiedTime, reporting the answer in
	 * the isLatestVersion response header. Along the way it records the device's last heard time
	 * and client version. Admission is capped by the shared crawl counter.
	 */
	@RequestMapping(value = "cloud/{cloudName}/check/backupPolicy/version", method = RequestMethod.GET)
	public void checkGpVersion(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling load BackupPolicy for device ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		try {
			// limits the number of concurrent version checks; the check and the increment are one step
			synchronized (this) {
				// Example: with a maximum of 10, a count of 11 is turned away with 400, while a
				// count of 10 is admitted and becomes 11. The rejected path never incremented, so
				// it must not decrement.
				if (getCurrentCrawlLimit() > PCHelperConstant.getMaxCrawlHitCount()) {
					logger.debug("@@@CRAWL_COUNT has exceeded checkGpVersion the max limit of>>>: "+PCHelperConstant.getMaxCrawlHitCount());
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				incrementCrawlLimit();
			}

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				// Every exit after the increment must give its slot back. This return and the
				// later early returns call decrementCrawlLimit themselves, because they skip the
				// final call at the end.
				decrementCrawlLimit();
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String userName = request.getHeader("userName");
			String lastModifiedTime = request.getHeader("lastModifiedTime");
			String deviceUUID = request.getHeader("deviceUUID");
			String productVersion = request.getHeader("productVersion");
			String policyType = request.getHeader("syncPolicy");
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				decrementCrawlLimit();
				return;
			}
			// An empty header means 0. A non-numeric value throws NumberFormatException, which is
			// caught below as a RuntimeException with 500, after which the final decrement still
			// runs.
			long lastModifiedTimeVal = 0;
			if (!StringUtils.isEmpty(lastModifiedTime)) {
				lastModifiedTimeVal = Long.parseLong(lastModifiedTime);
			}
			Boolean isLatestVersion = null;

			// The syncPolicy header chooses the source. A value of true asks the sync policy
			// service, empty or false asks the backup policy service, and any other value leaves
			// isLatestVersion null.
			if ("true".equalsIgnoreCase(policyType)
					&& !StringUtils.isEmpty(policyType)) {
				isLatestVersion = syncPolicyService.isPolicyModified(cloudId,
						cloudName, userName, lastModifiedTimeVal);
			} else if (StringUtils.isEmpty(policyType)
					|| "false".equalsIgnoreCase(policyType)) {
				isLatestVersion = backupPolicyService.isPolicyModified(cloudId,
						cloudName, userName, lastModifiedTimeVal);
			}

			// The device must exist for the cloud even though the version answer is already
			// computed; a missing one gives 406 with no isLatestVersion header.
			Device device = deviceManagementService.getDeviceProperties(
					cloudId, cloudName, deviceUUID);

			if (device == null) {
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				logger.error("...invalid device.....");
				decrementCrawlLimit();
				return;
			}
			// update the last heard time of the device
			DeviceBackupOverView deviceBackupOverView = deviceManagementService
					.getDeviceBkpOverviewForDeviceUUID(cloudId, deviceUUID);
			// A device with no backup overview record skips the heard-time update and goes on.
			if (deviceBackupOverView != null) {
				deviceManagementService.updateLastHeardTime(cloudId,
						deviceBackupOverView.getId());
			}

			// keep the stored client version in step with the reported one
			try {
				if (!StringUtils.isEmpty(productVersion)
						&& !StringUtils.isEmpty(deviceUUID)) {

					String clientVersion = device.getClientVersion();
					logger.debug("Device element product version..........."
							+ clientVersion);
					// Example: a stored 5.1 against a reported 5.2 triggers an update, a null
					// stored version triggers one, and equal strings make no call.
					if (clientVersion != null) {
						if (!clientVersion.contentEquals(productVersion)) {
							deviceManagementService.updateClientVersion(
									cloudId, productVersion, deviceUUID,
									productVersion);
						}
					} else {
						deviceManagementService.updateClientVersion(cloudId,
								productVersion, deviceUUID, productVersion);
					}

				} else {
					logger.debug("product version or uuid is empty.....");
				}

			} catch (Exception e) {

				// Failures here are only logged, so a version bookkeeping error never changes the
				// response.
				logger.trace("check version and update is Failed..." + e);
				logger.error("check version and update is Failed..."
						+ e.getMessage());

			}
			// With a null answer, neither the status nor the header is set here, so the response
			// keeps its default status.
			if (isLatestVersion != null) {
				response.setStatus(HttpServletResponse.SC_OK);
				response.setHeader("isLatestVersion", isLatestVersion
						.toString());
			}

		} catch (RuntimeException e) {
			// Only runtime exceptions are caught, and control then falls through to the decrement
			// below, just as on the normal path.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load BackupPolicy ..." + e);
			logger.error("Error failed to load BackupPolicy ..." + e.getMessage());

		}
		// This is the shared exit for normal completion and for the caught exception. The early
		// returns decrement on their own, so each admitted call lowers the count once.
		decrementCrawlLimit();
		logger.debug("end of loading BackupPolicy deviceuuid ...");
	}

	/**
	 * Blocks a policy named in the policyName header, of the type in the policyType header, only
	 * when the service finds no user mapped to it.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/policy/block/", method = RequestMethod.PUT)
	public void blockBackupPolicy(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			if (!checkLicense(cl, response)) {
				return;
			}

			cloudName = cl.getCloud().getCloudName();

			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String policyName = request.getHeader("policyName");
			logger.debug("Start Blocking Policy" + policyName);
			String policyType = request.getHeader("policyType");

			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}

			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			// The response is passed into checkPolicyMappedToUsers; when a mapping is found, this
			// method sets no status itself.
			boolean isPolicyMappedToAnyUser = backupPolicyService
					.checkPolicyMappedToUsers(cloudId, policyName, policyType,
							response);
			if (!isPolicyMappedToAnyUser) {
				backupPolicyService.blockPolicy(cloudId, policyName,
						authorizationTokens.getUser().getUserName(), policyType);
				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (BaseException e) {
			logger.debug("Exception" + e.getMessage());
			// Any BaseException here gives 400 rather than the 500 used by the load and save
			// handlers.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	/**
	 * Reads the count, adds one, then deletes and re-adds the key with the new value. The method
	 * is synchronized on the controller, the same monitor held in checkGpVersion, so calling it
	 * from inside that block re-enters without waiting.
	 */
	private synchronized void incrementCrawlLimit() {
		int crawlLimit = getCurrentCrawlLimit();
		crawlLimit++;
		MemoryStore.delete(CRAWL_LIMIT);
		MemoryStore.add(CRAWL_LIMIT, crawlLimit);
		logger.debug("@@@INCREMENT Crawl count ............. " + crawlLimit);
	}

	/**
	 * The count floors at zero: a count of 0 stays 0 and is still written back.
	 */
	private synchronized void decrementCrawlLimit() {
		int crawlLimit = getCurrentCrawlLimit();
		if (crawlLimit > 0) {
			crawlLimit--;
		}
		MemoryStore.delete(CRAWL_LIMIT);
		MemoryStore.add(CRAWL_LIMIT, crawlLimit);
		logger.debug("@@@DECREMENT Crawl count ............. " + crawlLimit);
	}

	/**
	 * An absent key reads as 0. The stored value is cast to Integer, which matches the int that
	 * the writers box.
	 */
	private synchronized int getCurrentCrawlLimit() {
		int crawlLimit = 0;
		if (MemoryStore.get(CRAWL_LIMIT) != null) {
			crawlLimit = (Integer) MemoryStore.get(CRAWL_LIMIT);
		}
		logger.debug("@@@CURRENT-Crawl count ............. " + crawlLimit);
		return crawlLimit;
	}	
	
	/**
	 * Unlike blockBackupPolicy, the policy name comes from the path, and a policy that is still
	 * mapped to users gets status 333.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/odbpolicy/block/{policyName}", method = RequestMethod.PUT)
	public void blockOdbBackupPolicy(@PathVariable("cloudName") String cloudName,
			@PathVariable("policyName") String policyName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("Start Blocking odb Policy" + policyName);
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			request.getHeader("policyType");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
			boolean isPolicyMappedToAnyUser = backupPolicyService.checkODBPolicyMappedToUsers(cloudId, policyName, response);
			if (!isPolicyMappedToAnyUser) {
				backupPolicyService.blockODBPolicy(cloudId, policyName, authorizationTokens.getUser().getUserName());
				response.setStatus(HttpServletResponse.SC_OK);
			}else {
				response.setStatus(333);
			}
		}catch (BaseException e)
		{
			logger.debug("Exception" + e.getMessage());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
	/**
	 * Returns one page of policies in basic form, inside a toJSON body with paging metadata taken
	 * from the cloud's report settings.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/backupPolicy/loadAll", method = RequestMethod.POST)
	public @ResponseBody Object getAllBackupPolicyWithPagination(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response,@RequestParam("pageNumber") Integer pageNumberInteger) {
		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/backupPolicy/loadAll ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				// Failures return a toJSON body carrying code 1202 for the licence check and 1201
				// for authorization, rather than a bare status.
				return toJSON(1202);
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			User user=new User();
			if (!performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			
			CloudPropertyElement cloudPropertyElement=licenseService.getCloudPropertyElement(cloudId);
			
			// Callers number pages from 1: page 1 gives skipValue 0 and page 3 gives 2. How
			// skipValue is applied is up to getAllBackupPoliciesByPagination.
			int pageNumber = 0;
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}
			
			PolicyResponse elementResponse = new PolicyResponse();
			
			Map<String, String[]> paramSet = request.getParameterMap();
			
			List<BackupPolicyElement> backupPolicyElements = backupPolicyService
					.getAllBackupPoliciesByPagination(cloudId,
							skipValue);
			
			if(CollectionUtils.isEmpty(backupPolicyElements)) {
				backupPolicyElements=new ArrayList<>();
			}
			logger.debug(PCHelperConstant.getReportDisplayRecords()+ "...policy list size... "+backupPolicyElements.size());
			// The total counts every policy of the cloud and is taken before the read-only filter,
			// so the paging metadata reflects the unfiltered count.
			long totalRecordsCount = backupPolicyService.loadAllBackupPoliciesCount(cloudId);
			// read-only admins only see the policies assigned to them
			if (user != null && user.isReadOnlyAdmin()) {
				if (!CollectionUtils.isEmpty(user.getBackupPoliciesAdmin())) {
					logger.debug("....readonly admin..." + user.getBackupPoliciesAdmin());
					backupPolicyElements = backupPolicyElements.stream()
							.filter(policy -> Objects.nonNull(policy.getPolicygroupName()) && user
									.getBackupPoliciesAdmin().contains(policy.getPolicygroupName()))
							.collect(Collectors.toList());
				} else {
					backupPolicyElements = new ArrayList<>();
				}
			}
			List<BackupPolicyElement> responseBackupPolicyElements = new ArrayList<>();
			// Always the reduced form, as in loadOnlyBasic mode, with one mapped user count query
			// per policy.
			for (BackupPolicyElement backupPolicyElement : backupPolicyElements) {
				BackupPolicyElement tempBackupPolicyElement = new BackupPolicyElement();
				tempBackupPolicyElement.setPolicygroupName(backupPolicyElement.getPolicygroupName());
				tempBackupPolicyElement.setMaxVersions(backupPolicyElement.getMaxVersions());
				tempBackupPolicyElement.setScheduleNames(backupPolicyElement.getScheduleNames());
				tempBackupPolicyElement.setInclusionFilterElement(backupPolicyElement.getInclusionFilterElement());
				tempBackupPolicyElement.setMappedUserCount(Long.toString(userDao
						.getBackupPolicyMappedUserCountbyPolicyName(cloudId,
								backupPolicyElement.getPolicygroupName())));
				tempBackupPolicyElement.setFilterInclusionName(backupPolicyElement.getFilterInclusionName());
				tempBackupPolicyElement.setSearchFilterInclusionName(backupPolicyElement.getSearchFilterInclusionName());
				responseBackupPolicyElements.add(tempBackupPolicyElement);
			}
			elementResponse.setBackupPolicyElements(responseBackupPolicyElements);
			response.setStatus(HttpServletResponse.SC_OK);
			logger.debug(backupPolicyElements.size()+ "end of load all backupPolicy ..."+pageNumber +"/"+totalRecordsCount);
			// The metadata combines the cloud's report row setting, the requested page, the total,
			// and the request URI with its parameters.
			return toJSON(HttpServletResponse.SC_OK, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount, request.getRequestURI(),paramSet), elementResponse);
		} 
		catch (BaseException e) {
			// A BaseException gives 500 and a null body instead of a toJSON envelope.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all backupPolicy  ..." + e);
			logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());
			return null;			
		}
		
	}
}
