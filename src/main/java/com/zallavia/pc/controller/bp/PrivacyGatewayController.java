/*
 * Exposes HTTP endpoints for a named cloud that list, save and delete privacy gateways, MS app
 * blukrypt entries, Mongo properties and gateway server details. Each endpoint answers with JSON
 * through the "jsonview" view or with a status code alone. Most handlers follow the same order:
 * validateLicense turns the path cloud name into a license, checkLicense decides whether to stop
 * with 400, the numeric cloud id is read from the license, and the "token" header goes to
 * performAuthorization before privacyGatewayService is called. Gateway, blukrypt and Mongo changes
 * are then recorded through auditHistoryService with an action type and a user name. Failures are
 * reported through the response status instead of being thrown, and the handlers share no state
 * beyond the injected services.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.PrivacyGatewayService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.MongoPropertiesElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.domain.User;

import java.util.ArrayList;
import java.util.List;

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
import org.springframework.web.servlet.ModelAndView;

/**
 * This controller class is used for handling everything related to privacy gateway
 */

@Controller
public class PrivacyGatewayController extends BaseController {
	/**
	 * Shared by all handlers. The load handlers log a caught failure at trace level with the whole
	 * exception and at error level with only its message, while the other handlers log at debug
	 * level.
	 */
	private static Logger logger = LoggerFactory.getLogger(PrivacyGatewayController.class);

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private PrivacyGatewayService privacyGatewayService;

	/**
	 * Prefix for the debug messages written in the catch blocks of the save, update and delete
	 * handlers.
	 */
	private static final String EXCEPTION = "Exception ";

	@Autowired
	private AuditHistoryService auditHistoryService;

	/**
	 * This is the api used to get all privacy gateways
	 * 
	 * @param pathCloudName
	 * @param request
	 * @param response
	 * @return ModelAndView
	 */

	@RequestMapping(value = "cloud/{cloudName}/gp/privacyGateway/load/all", method = RequestMethod.GET)
	public ModelAndView loadAllPrivacyGateway(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request, 
			HttpServletResponse response) {
		String cloudName = pathCloudName;

		logger.debug("calling load privacyGatewayElements ...");

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			// When checkLicense rejects the license, this handler sets 400 and returns null. A
			// null ModelAndView means Spring renders no view, so the client gets only the status.
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			// The numeric cloud id, not the name, keys every service call below. This handler
			// sends no token to performAuthorization, unlike the other load handlers.
			int cloudId = cl.getCloud().getCloudId();

			/*
			 * Load all privacyGatewayElements
			 */
			List<PrivacyGatewayElement> privacyGatewayElements = privacyGatewayService.getAllGateways(cloudId);
			// A null from the service becomes an empty list, so a successful response always
			// carries a list. addObject without a name lets Spring derive the attribute name from
			// the element type.
			if (privacyGatewayElements == null) {
				privacyGatewayElements = new ArrayList<PrivacyGatewayElement>();
			}
			modelAndView.addObject(privacyGatewayElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			// Only BaseException is caught, so other runtime exceptions propagate to the
			// framework. After a caught failure the view is still returned, with status 500 and no
			// list in the model.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load privacyGatewayElements ..." + e);
			logger.error("Error failed to load privacyGatewayElements ..." + e.getMessage());
		}

		logger.debug("end of calling load privacyGatewayElements ...");
		return modelAndView;
	}

	/**
	 * This is the api used to update the Gateway named in the LOCAL_IP header
	 * 
	 * @param request
	 * @param response
	 */

	@RequestMapping(value = "/cloud/update/pg/", method = RequestMethod.POST)
	public void saveOrUpdatePG(HttpServletRequest request, HttpServletResponse response) {
		try {

			// The gateway name is read from the LOCAL_IP request header. This path runs no license
			// or token check.
			String gatewayName = request.getHeader("LOCAL_IP");
			logger.debug(" UPDATE PG ......." + gatewayName);
			// The cloud id is fixed at 1 instead of coming from a license, so every call to this
			// endpoint writes to that cloud.
			int cloudId = 1;

			// Only the name is set on the new element. This handler calls the two-argument
			// saveorUpdateGateway and does not read its return value, so the status is 200
			// whenever no exception is thrown.
			PrivacyGatewayElement element = new PrivacyGatewayElement();
			element.setGatewayName(gatewayName);
			privacyGatewayService.saveorUpdateGateway(cloudId, element);

			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			logger.debug(EXCEPTION + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * This is the api used for inserting or updating the Gateway properties
	 * 
	 * @param cloudName
	 * @param privacyGatewayElement
	 * @param request
	 * @param response
	 */

	@RequestMapping(value = "/cloud/{cloudName}/save/blukrypt/", method = RequestMethod.POST)
	public void saveOrUpdateBluKrypt(@PathVariable("cloudName") String cloudName,
			@RequestBody PrivacyGatewayElement privacyGatewayElement, HttpServletRequest request,
			HttpServletResponse response) {
		try {

			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// A blank User is handed to performAuthorization. The user name later written to the
			// audit history is read from this same object.
			User currentUser = new User();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");

			// On an authorization failure this method returns without setting a status of its own,
			// so the response keeps whatever performAuthorization wrote to it.
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response))
				return;

			// Existence is checked before the save. After the save a newly added gateway would
			// already be stored, and the audit could then no longer tell an add from an edit.
			boolean isGateWayNameExist = privacyGatewayService.isGateWayNameExist(cloudId,
					privacyGatewayElement.getGatewayName());

			// A false result gives 406 and writes no audit entry.
			boolean result = privacyGatewayService.saveorUpdateGateway(cloudId, privacyGatewayElement, cloudName);
			if (result) {
				response.setStatus(HttpServletResponse.SC_OK);

				// Example: an existing gateway saved with active set to true is audited as "edit a
				// Watchdog status Enabled for" with EDIT_BLUKRYPT. A new name is audited as an
				// added address with ADD_BLUKRYPT, whatever its active flag.
				if (isGateWayNameExist) {
					String status = "Disabled";
					if (privacyGatewayElement.isActive())
						status = "Enabled";

					auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
							"edit a Watchdog status " + status + " for ", currentUser.getUserName(),
							privacyGatewayElement.getGatewayName(), "Portal",
							System.currentTimeMillis(), PCActionTypes.EDIT_BLUKRYPT.getActionTypeValue());
				} else {

					auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
							"added a new blukrypt ip address ", currentUser.getUserName(),
							privacyGatewayElement.getGatewayName(), "Portal",
							System.currentTimeMillis(), PCActionTypes.ADD_BLUKRYPT.getActionTypeValue());

				}
			} else {
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
			}
		} catch (Exception e) {
			// Any exception, whether from license validation, authorization, the service or the
			// audit write, ends as 500. So a save can succeed and still report 500 if only the
			// audit write fails.
			logger.debug(EXCEPTION + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * This is the api used for deleting the Gateway properties
	 * 
	 * @param cloudName
	 * @param request
	 * @param response
	 */

	@RequestMapping(value = "/cloud/{cloudName}/delete/blukrypt/", method = RequestMethod.DELETE)
	public ModelAndView deleteBluKrypt(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			// The gateway to delete is named by the gatewayName header. When the header is null or
			// empty, no license or service call runs and the method falls through to the 406 at
			// the end.
			String gatewayName = request.getHeader("gatewayName");
			logger.debug(StringUtils.isEmpty(gatewayName) + "Remove PG API ......." + gatewayName);
			if (!StringUtils.isEmpty(gatewayName)) {
				final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				// A license rejection returns the view with 400. An authorization failure just
				// below returns null, so no view is rendered in that case.
				if (!checkLicense(cl, response)) {
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return modelAndView;
				}
				User currentUser = new User();
				int cloudId = cl.getCloud().getCloudId();
				String token = request.getHeader("token");

				if (!performAuthorization(cloudId, cloudName, token, currentUser, response))
					return null;

				// deleteGateway returns a list of policy names for the gateway. The list is added
				// to the model before it is inspected, so a 406 response carries it in the body.
				List<String> mappedPolicies = privacyGatewayService.deleteGateway(cloudId, gatewayName);
				modelAndView.addObject(mappedPolicies);

				// Example: an empty or null list gives 200 and a DELETE_BLUKRYPT audit entry
				// naming the gateway. A list such as ["p1"] skips the audit and falls through to
				// 406 with ["p1"] in the body.
				if (CollectionUtils.isEmpty(mappedPolicies)) {
					response.setStatus(HttpServletResponse.SC_OK);

					auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "deleted blukrypt ip address ",
							currentUser.getUserName(), gatewayName, "Portal",
							System.currentTimeMillis(), PCActionTypes.DELETE_BLUKRYPT.getActionTypeValue());

					return modelAndView;
				}

			}

		} catch (Exception e) {
			logger.debug(EXCEPTION + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Returning here keeps the 500 from being overwritten by the 406 set after the try
			// block.
			return modelAndView;
		}
		response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
		return modelAndView;

	}

	/**
	 * This is the api used to insert and update MS app blukrypt properties
	 * 
	 * @param cloudName
	 * @param msAppBluKryptElement
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/cloud/{cloudName}/save/msappblukrypt/", method = RequestMethod.POST)
	public void saveOrUpdateODBluKrypt(@PathVariable("cloudName") String cloudName,
			@RequestBody MSAppBluKryptElement msAppBluKryptElement, HttpServletRequest request,
			HttpServletResponse response) {
		try {

			// Follows the same license, authorization, save and audit order as
			// saveOrUpdateBluKrypt, but for an MSAppBluKryptElement.
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			User currentUser = new User();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");

			if (!performAuthorization(cloudId, cloudName, token, currentUser, response))
				return;

			// Existence is keyed on the element's host, while both audit entries record the
			// element's name. An edit is audited with EDIT_BLUKRYPT and an add with ADD_BLUKRYPT.
			boolean isGateWayNameExist = privacyGatewayService.isMSAppBluKryptExist(cloudId,
					msAppBluKryptElement.getHost());

			// A false result gives 406 and writes no audit entry. An exception anywhere in the try
			// block gives 500.
			boolean result = privacyGatewayService.saveorUpdateMSAppBlukrypt(cloudId, msAppBluKryptElement, cloudName);
			if (result) {
				response.setStatus(HttpServletResponse.SC_OK);
				if (isGateWayNameExist) {
					auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "edit a ms app ip address ",
							currentUser.getUserName(), msAppBluKryptElement.getName(),
							"Portal", System.currentTimeMillis(),
							PCActionTypes.EDIT_BLUKRYPT.getActionTypeValue());
				} else {

					auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
							"added a new blukrypt ip address ", currentUser.getUserName(),
							msAppBluKryptElement.getName(), "Portal",
							System.currentTimeMillis(), PCActionTypes.ADD_BLUKRYPT.getActionTypeValue());

				}

			} else {
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
			}
		} catch (Exception e) {
			logger.debug(EXCEPTION + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * This is the api used to get all MS app Blukrypt properties
	 * 
	 * @param pathCloudName
	 * @param request
	 * @param response
	 * @return ModelAndview
	 */

	@RequestMapping(value = "cloud/{cloudName}/load/msappblukrypt/", method = RequestMethod.GET)
	public ModelAndView loadMSAppBlukrypt(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;

		logger.debug("calling load msappblukrypt ...");

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			// Unlike loadAllPrivacyGateway, a license rejection here returns the empty view with
			// 400 instead of null, and a token must pass authorization.
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return modelAndView;
			}
			User currentUser = new User();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");

			// On an authorization failure the empty view is returned and this method sets no
			// status of its own.
			if (!performAuthorization(cloudId, cloudName, token, currentUser, response))
				return modelAndView;

			/*
			 * Load all MS app blukrypt elements
			 */
			List<MSAppBluKryptElement> msAppBluKryptElements = privacyGatewayService.getAllMSAppBlukrypt(cloudId);
			// A null result becomes an empty list. Only BaseException is caught below, so other
			// exceptions propagate.
			if (msAppBluKryptElements == null) {
				msAppBluKryptElements = new ArrayList<MSAppBluKryptElement>();
			}
			modelAndView.addObject(msAppBluKryptElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load msappblukrypt ..." + e);
			logger.error("Error failed to load msappblukrypt ..." + e.getMessage());
		}

		logger.debug("end of calling load msappblukrypt ...");
		return modelAndView;
	}

	/**
	 * This api is used to delete MS App Blukrypt
	 * 
	 * @param cloudName
	 * @param request
	 * @param response
	 * @return ModelAndView
	 */

	@RequestMapping(value = "/cloud/{cloudName}/delete/msappblukrypt/", method = RequestMethod.DELETE)
	public ModelAndView deleteMSBluKrypt(@PathVariable("cloudName") String cloudName, HttpServletRequest request,
			HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			String gatewayName = request.getHeader("gatewayName");
			logger.debug(StringUtils.isEmpty(gatewayName) + "Remove msappblukrypt API ......." + gatewayName);
			// Same flow as deleteBluKrypt, but through deleteMSBluKrypt. An empty header falls
			// through to 406, a non-empty returned list gives 406 with that list in the body, and
			// an empty one gives 200 with a DELETE_BLUKRYPT audit entry.
			if (!StringUtils.isEmpty(gatewayName)) {
				final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
				if (!checkLicense(cl, response)) {
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return modelAndView;
				}
				User currentUser = new User();
				int cloudId = cl.getCloud().getCloudId();
				String token = request.getHeader("token");

				// Returns null on an authorization failure, as deleteBluKrypt does, so no view is
				// rendered.
				if (!performAuthorization(cloudId, cloudName, token, currentUser, response))
					return null;

				List<String> mappedPolicies = privacyGatewayService.deleteMSBluKrypt(cloudId, gatewayName);
				modelAndView.addObject(mappedPolicies);

				if (CollectionUtils.isEmpty(mappedPolicies)) {
					response.setStatus(HttpServletResponse.SC_OK);

					auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "deleted msBlukrypt ip address ",
							currentUser.getUserName(), gatewayName, "Portal",
							System.currentTimeMillis(), PCActionTypes.DELETE_BLUKRYPT.getActionTypeValue());

					return modelAndView;
				}

			}

		} catch (Exception e) {
			logger.debug(EXCEPTION + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return modelAndView;
		}
		response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
		return modelAndView;

	}

	/**
	 * This is the api used to get all Mongo properties
	 * 
	 * @param pathCloudName
	 * @param request
	 * @param response
	 * @return ModelAndview
	 */

	@RequestMapping(value = "cloud/{cloudName}/mongoProperties/load/all", method = RequestMethod.GET)
	public ModelAndView loadAllMongoProperties(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;

		logger.debug("calling load loadAllMongoProperties ...");

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				// A license rejection returns null with 400.
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			// The cloud name is replaced by the one held in the license before authorization, so
			// the token is checked against that name and not against the path value.
			cloudName = cl.getCloud().getCloudName();

			String token = request.getHeader("token");

			// This performAuthorization overload takes no User, and nothing read here is audited.
			if (!performAuthorization(cloudId, cloudName, token, response))
				return null;

			/*
			 * Load all Mongo properties
			 */
			List<MongoPropertiesElement> mongoPropertiesElements = privacyGatewayService.getAllMongoProperties(cloudId);
			// A null result becomes an empty list, so a successful response always carries a list.
			if (mongoPropertiesElements == null) {
				mongoPropertiesElements = new ArrayList<MongoPropertiesElement>();
			}
			modelAndView.addObject(mongoPropertiesElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to loadAllMongoProperties ..." + e);
			logger.error("Error failed to loadAllMongoProperties ..." + e.getMessage());
		}

		logger.debug("end of calling loadAllMongoProperties ...");
		return modelAndView;
	}

	/**
	 * This api is used to save or update mongo properties
	 * 
	 * @param cloudName
	 * @param mongoPropertiesElement
	 * @param request
	 * @param response
	 */

	@RequestMapping(value = "/cloud/{cloudName}/save/mongoProperties/", method = RequestMethod.POST)
	public void saveOrUpdateMongoProperties(@PathVariable("cloudName") String cloudName,
			@RequestBody MongoPropertiesElement mongoPropertiesElement, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			User currentUser = new User();
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");

			if (!performAuthorization(cloudId, cloudName, token, currentUser, response))
				return;

			// Nothing returned by updateMongoProperties is used, so the status is 200 unless an
			// exception is thrown. The audit records the Mongo IP as its target and uses the
			// EDIT_BLUKRYPT action type.
			privacyGatewayService.updateMongoProperties(cloudId, mongoPropertiesElement);
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "edit a Mongo properties ",
					currentUser.getUserName(), mongoPropertiesElement.getMongoIp(),
					"Portal", System.currentTimeMillis(),
					PCActionTypes.EDIT_BLUKRYPT.getActionTypeValue());

			response.setStatus(HttpServletResponse.SC_OK);

		} catch (Exception e) {
			logger.debug(EXCEPTION + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * This is the api used for inserting or updating the server details of a Gateway
	 * 
	 * @param cloudName
	 * @param serverDetailsElement
	 * @param request
	 * @param response
	 */

	@RequestMapping(value = "/cloud/{cloudName}/save/serverDetails/", method = RequestMethod.POST)
	public void saveOrUpdateServerDetails(@PathVariable("cloudName") String cloudName,
			@RequestBody PrivacyGatewayElement serverDetailsElement, HttpServletRequest request,
			HttpServletResponse response) {
		try {

			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// The server details arrive in a PrivacyGatewayElement body. Authorization uses the
			// overload without a User, and no audit entry is written for this change.
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");

			if (!performAuthorization(cloudId, cloudName, token, response))
				return;

			// The status is 200 unless the save throws, in which case the catch block sets 500.
			privacyGatewayService.saveorUpdateServerDetailsElement(cloudId, serverDetailsElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			logger.debug(EXCEPTION + e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * This is the api used to get all server details based on gateway name
	 * 
	 * @param pathCloudName
	 * @param request
	 * @param response
	 * @return ModelAndview
	 */

	@RequestMapping(value = "/cloud/{cloudName}/save/serverDetails/", method = RequestMethod.GET)
	public ModelAndView getServerDetails(@PathVariable("cloudName") String pathCloudName, HttpServletRequest request,
			HttpServletResponse response) {
		String cloudName = pathCloudName;

		logger.debug("calling load getServerDetails ...");

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			final CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				// A license rejection returns null with 400, so no view is rendered.
				return null;
			}
			// This handler shares its path with saveOrUpdateServerDetails and is selected by the
			// GET method. The gateway is named by the gatewayName header, which is passed on
			// without an emptiness check.
			String gatewayName = request.getHeader("gatewayName");
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");

			if (!performAuthorization(cloudId, cloudName, token, response))
				return null;

			PrivacyGatewayElement detailsElement = privacyGatewayService.getServerDetails(cloudId, gatewayName);
			// A null result becomes an empty PrivacyGatewayElement, and the status is still 200.
			if (detailsElement == null) {
				detailsElement = new PrivacyGatewayElement();
			}
			modelAndView.addObject(detailsElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			// Only BaseException is caught, so other exceptions propagate. After a caught failure
			// the view is returned with 500 and no element in the model.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to loadAllMongoProperties ..." + e);
			logger.error("Error failed to loadAllMongoProperties ..." + e.getMessage());
		}

		logger.debug("end of calling getServerDetails ...");
		return modelAndView;
	}

}
