/*
 * Exposes HTTP endpoints that save, create, load, list and page through sync policies for a cloud,
 * and one endpoint that devices poll to learn whether their policy changed. Every handler follows
 * the same order: validate the license for the path cloud name, take the cloud id and name from
 * the license record, authorize the "token" header, and only then call the policy, user or device
 * services. Results go out as a "jsonview" model, a JSON object from toJSON, or just a status and
 * headers. Any BaseException raised along the way ends in status 500.
 */
package com.zallavia.pc.controller.sp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.bp.service.InclusionFilterService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.PolicyResponse;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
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
 * 
 * Controller class for SyncPolicy
 *
 */
@Controller
public class SyncPolicyController extends BaseController {

  /**
   * One shared logger; the catch blocks log the whole exception at trace level and only its
   * message at error level.
   */
  private static Logger logger = LoggerFactory.getLogger(SyncPolicyController.class);

  /**
   * Turns the path cloud name into a license record whose cloud id and name every handler uses,
   * and supplies the cloud property that gives the row count for the paged listing.
   */
  @Autowired
  private LicenseService licenseService;

  /**
   * Reads, saves, lists and counts policies, and answers whether a user's policy changed after a
   * given time.
   */
  @Autowired
  private SyncPolicyService syncPolicyService;

  /**
   * Used only by checkGpVersion, to read a device by its UUID and record the client version it
   * reports.
   */
  @Autowired
  private DeviceManagementService deviceManagementService;
  
  @Autowired
  private InclusionFilterService inclusionFilterService;

  /**
   * Finds a user by name or email and counts the users mapped to a policy; the basic listings make
   * one count call for each policy returned.
   */
  @Autowired
  private UserManagementService managementService;

  /**
   * Prefix shared by the two single-policy load handlers, for both the trace and the error log
   * line.
   */
  private static final String ERROR_FAILED_TO_LOAD_BACKUPPOLICY =
      "Error failed to load BackupPolicy ...";
  
  /**
   * Save sync policy
   * 
   * @param pathCloudName
   * @param syncPolicyElement
   * @param request
   * @param response
   */
  @RequestMapping(value = "cloud/{cloudName}/syncPolicy/save",
      method = RequestMethod.POST)
  void saveSyncPolicy(@PathVariable("cloudName") String pathCloudName,
      @RequestBody SyncPolicyElement syncPolicyElement, HttpServletRequest request,
      HttpServletResponse response)
  {

    // Holds the path value only until the license is validated; after that it holds the cloud name
    // from the license record, and that name is passed to every later call.
    String cloudName = pathCloudName;
    logger.debug("sync policy name"+syncPolicyElement.getPolicygroupName());
    try {
      // When checkLicense returns false the handler returns at once and sets no status of its own.
      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
      if (!checkLicense(cl, response)) {
        return;
      }

      int cloudId = cl.getCloud().getCloudId();
      // The caller's session token comes from the "token" request header, not from the body or the
      // path.
      String token = request.getHeader("token");
      cloudName = cl.getCloud().getCloudName();
      if(!performAuthorization(cloudId, cloudName, token, response)) {
        return;
      }

      // Token details are read only after authorization succeeds; the user name they hold is
      // recorded with the save.
      AuthorizationTokens authorizationTokens =
          authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
      
      logger.debug(syncPolicyElement.getSearchFilterType()+"*****search filtername*******"+ syncPolicyElement.getSearchFilterInclusionName());
      logger.debug("cloudId..........."+cloudId);
      logger.debug("cloudname........"+cloudName);
      
      logger.debug("syncPolicyElement...maxfilesize....."+syncPolicyElement.getMaxFileSize());
      logger.debug("syncPolicyElement...cloud credentials ....."+(syncPolicyElement.getCloudCredential() != null));
      logger.debug("authorization token for user......"+authorizationTokens.getUser().getUserName());
      logger.debug("PRIVACY GATE WAY......"+syncPolicyElement.getPrivacyGatewayMappingElement());

      // Looks for a stored policy with the same group name. POST saves over an existing policy
      // unless it is blocked, so it works as both create and update.
      SyncPolicyElement syncPolicyElemnt= syncPolicyService.getSyncPolicy(cloudId, cloudName, syncPolicyElement.getPolicygroupName());
      if(syncPolicyElemnt!=null)
      {
    	  if(syncPolicyElemnt.isBlocked()) {
    		  logger.debug("Sync policy blocked----"+syncPolicyElemnt.isBlocked());
    		  // A blocked policy gets status 331 and is never saved; an unblocked one, or no
    		  // policy at all, goes on to the save.
    		  response.setStatus(331); 
    		  return;
    	  }
      }
      
      // SC_OK is set only after this call returns; a BaseException from it jumps to the catch and
      // gives status 500 instead.
      syncPolicyService.saveSyncPolicy(cloudId, cloudName, syncPolicyElement,
          authorizationTokens.getUser().getUserName());


      // update status
      response.setStatus(HttpServletResponse.SC_OK);

    } catch (BaseException e) {
      // Only BaseException is caught; any other exception leaves the method without a status set
      // here.
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      logger.trace("Error failed to save Schedule ..." + e);
      logger.error("Error failed to save Schedule ..." + e.getMessage());

    }
    logger.debug("end of calling cloud/{cloudName}/syncPolicy/save ...");

  }

  /***
   * creates a new sync policy
   * 
   * 
   * @param pathCloudName
   * @param syncPolicyElement
   * @param request
   * @param response
   */
  @RequestMapping(value = "cloud/{cloudName}/syncPolicy/save",
	      method = RequestMethod.PUT)
	  void createSyncPolicy(@PathVariable("cloudName") String pathCloudName,
	      @RequestBody SyncPolicyElement syncPolicyElement, HttpServletRequest request,
	      HttpServletResponse response)
	  {

	    // Same steps as the POST save, but PUT refuses any group name that already exists.
	    String cloudName = pathCloudName;
	    logger.debug("sync policy name"+syncPolicyElement.getPolicygroupName());
	    try {
	      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
	      if (!checkLicense(cl, response)) {
	        return;
	      }

	      int cloudId = cl.getCloud().getCloudId();
	      String token = request.getHeader("token");
	      cloudName = cl.getCloud().getCloudName();
	      if(!performAuthorization(cloudId, cloudName, token, response)) {
	        return;
	      }

	      AuthorizationTokens authorizationTokens =
	          authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
	      
	      logger.debug(syncPolicyElement.getSearchFilterType()+"*****search filtername*******"+ syncPolicyElement.getSearchFilterInclusionName());
	      logger.debug("cloudId..........."+cloudId);
	      logger.debug("cloudname........"+cloudName);
	      
	      logger.debug("syncPolicyElement...maxfilesize....."+syncPolicyElement.getMaxFileSize());
	      logger.debug("syncPolicyElement...cloud credentials ....."+(syncPolicyElement.getCloudCredential() != null));
	      logger.debug("authorization token for user......"+authorizationTokens.getUser().getUserName());
	      logger.debug("PRIVACY GATE WAY......"+syncPolicyElement.getPrivacyGatewayMappingElement());

	      // Example: if "Sales" exists and is blocked, the answer is 331; if it exists and is not
	      // blocked, 406; if it does not exist, it is saved and the answer is 200.
	      SyncPolicyElement syncPolicyElemnt= syncPolicyService.getSyncPolicy(cloudId, cloudName, syncPolicyElement.getPolicygroupName());
	      if(syncPolicyElemnt!=null)
	      {
	    	  if(syncPolicyElemnt.isBlocked())
	    	  {
	    		  logger.debug("Backup policy Already exists---- and ist blocked....");
			      response.setStatus(331);
			      return;
	    	  }
	    	  else {
	    		logger.debug("Sync policy Already exists----");
			    response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
			    return;
	    	  }
	      }
	      
	      // Reached only when no policy with this group name was found, so this call creates a new
	      // policy.
	      syncPolicyService.saveSyncPolicy(cloudId, cloudName, syncPolicyElement,
	          authorizationTokens.getUser().getUserName());


	      // update status
	      response.setStatus(HttpServletResponse.SC_OK);

	    } catch (BaseException e) {
	      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	      logger.trace("Error failed to save Schedule ..." + e);
	      logger.error("Error failed to save Schedule ..." + e.getMessage());

	    }
	    logger.debug("end of calling /authenticateOneDrive ...");

	  }

  /***
   * retrives the sync policy based on policy name
   * 
   * @param pathCloudName
   * @param policyName
   * @param request
   * @param response
   * @return
   */
  @RequestMapping(value = "cloud/{cloudName}/syncPolicy/load/{policyName}/",
      method = RequestMethod.GET)
  public ModelAndView getSyncPolicy(@PathVariable("cloudName") String pathCloudName,
      @PathVariable("policyName") String policyName, HttpServletRequest request,
      HttpServletResponse response) {
    
    // Answers a single policy by the name in the path, or null with an error status.
    String cloudName = pathCloudName;
    logger.debug("calling load syncPolicy ...");
    ModelAndView modelAndView = new ModelAndView();
    modelAndView.setViewName("jsonview");

    try {
      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
      if (!checkLicense(cl, response)) {
        // Sets 400 after a failed license check and returns null, so no model or view is rendered.
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);// LICENSE_ERROR

        return null;
      }
      
      int cloudId = cl.getCloud().getCloudId();
      cloudName = cl.getCloud().getCloudName();
      String token = request.getHeader("token");
      
      if(!performAuthorization(cloudId, cloudName, token, response)) {
        return null;
      }
      
      // A policy name not found in this cloud gives 400 with no body, not 404.
      SyncPolicyElement syncPolicyElement =
          syncPolicyService.getSyncPolicy(cloudId, cloudName, policyName);
      
      if(syncPolicyElement==null) {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        return null;
      }
      
      // The element is added without a key, so Spring names the model attribute after its type.
      modelAndView.addObject(syncPolicyElement);
      response.setStatus(HttpServletResponse.SC_OK);
    } catch (BaseException e) {
      // On failure the empty "jsonview" model is still returned, together with status 500.
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
      logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
    }

    logger.debug("end of loading BackupPolicy ...");
    return modelAndView;
  }

  
  /**
   * retrieves all sync policies
   * 
   * @param pathCloudName
   * @param request
   * @param response
   * @return
   */
  @RequestMapping(value = "cloud/{cloudName}/syncPolicy/load/all",
      method = RequestMethod.GET)
  public ModelAndView getAllSyncPolicy(@PathVariable("cloudName") String pathCloudName,
      HttpServletRequest request, HttpServletResponse response) {
    
    // Lists the cloud's policies, limited for read-only admins, either in full or in a reduced
    // "basic" form.
    String cloudName = pathCloudName;
    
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
      // Optional header; only the value "true", in any letter case, switches to the basic form.
      String loadOnlyBasic = request.getHeader("loadOnlyBasic");
      // A new User object is passed into performAuthorization, and the read-only-admin checks
      // below read that same object.
      User currentUser = new User();
      if(!performAuthorization(cloudId, cloudName, token, currentUser, response)) {
        return null;
      }
       List<SyncPolicyElement> syncPolicyElements =
          syncPolicyService.getAllSyncPolicies(cloudId, cloudName);
       
       List<SyncPolicyElement> responseSyncPolicyElements = new ArrayList<SyncPolicyElement>();
      
      // An empty result is replaced with a new empty ArrayList, so the steps below always work on
      // a list created in this method.
      if(syncPolicyElements.isEmpty())
      {
        syncPolicyElements = new ArrayList<>();
      }
      // A read-only admin with a non-empty allowed list sees only the policies named in it.
      // Example: allowed ["A","B"] and stored policies A, C and one with no name gives only A.
      if (currentUser != null && currentUser.isReadOnlyAdmin() && !CollectionUtils.isEmpty(currentUser.getSyncPoliciesAdmin())) {
          logger.debug("....readonly admin..." + currentUser.getSyncPoliciesAdmin());
          syncPolicyElements = syncPolicyElements.stream()
              .filter(policy -> Objects.nonNull(policy.getPolicygroupName()) &&
                  currentUser.getSyncPoliciesAdmin().contains(policy.getPolicygroupName()))
              .collect(Collectors.toList());
      } else if (currentUser != null && currentUser.isReadOnlyAdmin()) {
          // A read-only admin whose allowed list is empty or null gets an empty list; users who
          // are not read-only admins keep every policy.
          syncPolicyElements = new ArrayList<>();
      }
      
      // Any other value, or a missing header, returns the filtered elements exactly as the service
      // gave them.
      if(!StringUtils.isEmpty(loadOnlyBasic) && loadOnlyBasic.equalsIgnoreCase("true")) {
    	  
    	  for(SyncPolicyElement syncPolicyElement : syncPolicyElements) {
    		  // The basic form copies only the group name, max versions, user size allowed and
    		  // inclusion filter name, and adds the mapped-user count as a string. Ten policies
    		  // mean ten count calls.
    		  SyncPolicyElement tempSyncPolicyElement = new SyncPolicyElement();
    		  
    		  tempSyncPolicyElement.setPolicygroupName(syncPolicyElement.getPolicygroupName());
    		  tempSyncPolicyElement.setMaxVersions(syncPolicyElement.getMaxVersions());
    		  tempSyncPolicyElement.setUserSizeAllowed(syncPolicyElement.getUserSizeAllowed());
    		  tempSyncPolicyElement.setFilterInclusionName(syncPolicyElement.getFilterInclusionName());
    		  tempSyncPolicyElement.setMappedUserCount(Long.toString(managementService.getSyncPolicyMappedUserCountbyPolicyName(cloudId, syncPolicyElement.getPolicygroupName())));
    		  responseSyncPolicyElements.add(tempSyncPolicyElement);
    		  
    	  }
      }else {
    	  responseSyncPolicyElements = syncPolicyElements;
      }
      
      modelAndView.addObject(responseSyncPolicyElements);

      response.setStatus(HttpServletResponse.SC_OK);
    } catch (BaseException e) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      logger.trace("Error failed to load all backupPolicy  ..." + e);
      logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());

    }
    return modelAndView;
  }


  
  /**
   * checks and returns if the given sync policy is modified
   * 
   * @param pathCloudName
   * @param request
   * @param response
   */
  @RequestMapping(value = "cloud/{cloudName}/check/syncPolicy/version",
      method = RequestMethod.GET)
  public void checkGpVersion(@PathVariable("cloudName") String pathCloudName,
      HttpServletRequest request, HttpServletResponse response) {
    
    // Tells a device whether its policy changed after the time it sends, and records the client
    // version the device reports.
    String cloudName = pathCloudName;
    logger.debug("calling load SyncPolicy for device ..."); 

    ModelAndView modelAndView = new ModelAndView();
    modelAndView.setViewName("xmlview");

    try {
      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
      if (!checkLicense(cl, response)) {
        // status code
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);// LICENSE_ERROR
        return;
      }
      
      cloudName = cl.getCloud().getCloudName();
      int cloudId = cl.getCloud().getCloudId();
      // Everything this endpoint needs comes from request headers: user name, last-modified time,
      // device UUID, product version and token.
      String userName = request.getHeader("userName");
      String lastModifiedTime = request.getHeader("lastModifiedTime");
      String deviceUUID = request.getHeader("deviceUUID");
      String productVersion = request.getHeader("productVersion");
      String token = request.getHeader("token");

      if(!performAuthorization(cloudId, cloudName, token, response)) {
        return;
      }

      // A missing or empty lastModifiedTime header becomes 0, so the comparison runs against the
      // earliest possible time.
      long lastModifiedTimeVal = 0L;

      if (!StringUtils.isEmpty(lastModifiedTime)) {
        lastModifiedTimeVal = Long.parseLong(lastModifiedTime);
      }
      
      // The Boolean that isPolicyModified returns is what goes out, unchanged, in the
      // isLatestVersion response header.
      Boolean isLatestVersion =
              syncPolicyService.isPolicyModified(cloudId, cloudName, userName, lastModifiedTimeVal);

      // The version bookkeeping has its own catch for any Exception, so a failure here is only
      // logged and the response still gets 200 and the header.
      try {
        // The device record is touched only when both productVersion and deviceUUID are non-empty.
        if (!StringUtils.isEmpty(productVersion) && !StringUtils.isEmpty(deviceUUID)) {
          DeviceElement deviceElement =
              deviceManagementService.getDeviceInfo(cloudId, cloudName, deviceUUID);

          if (deviceElement != null) {

            String clientVersion = deviceElement.getClientVersion();

            logger.debug("Device element product version..........." + clientVersion);
            if (clientVersion != null) {
              // update only when the reported version differs
              if (!clientVersion.contentEquals(productVersion)) {
                deviceManagementService.updateClientVersion(cloudId, productVersion, deviceUUID,
                    productVersion);
              }
            } else {
              // A device with no stored version always has the reported one written.
              deviceManagementService.updateClientVersion(cloudId, productVersion, deviceUUID,
                  productVersion);
            }
          } else {
            // An unknown device UUID is only logged; the response is still 200.
            logger.error("device element is nulll...........");
          }
        } else {
          logger.debug("product version or uuid is empty.....");
        }
      } catch (Exception e) {
        logger.trace("check version and update is Failed..." + e);
        logger.error("check version and update is Failed..." + e.getMessage());
      }

      // The status is set first and the header afterwards, both on the same response; nothing is
      // written to the body.
      response.setStatus(HttpServletResponse.SC_OK);
      response.setHeader("isLatestVersion", isLatestVersion.toString());

    } catch (BaseException e) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      logger.trace("Error failed to load SyncPolicy ..." + e);
      logger.error("Error failed to load SyncPolicy ..." + e.getMessage());

    }
    logger.debug("end of loading syncPolicy deviceuuid ...");

  }

  
  /**
	 * Loads SyncPolicy using User Name
	 * 
	 * @param pathCloudName
	 * @param request
	 * @param response
	 * @return
	 */

  @RequestMapping(value = "cloud/{cloudName}/syncPolicy/load/userName",
      method = RequestMethod.GET)
  public ModelAndView getSyncPolicyForUser(@PathVariable("cloudName") String pathCloudName,
      HttpServletRequest request, HttpServletResponse response) {
    
    // Returns the policy assigned to the user named in the "userName" header, which may hold a
    // user name or an email.
    String cloudName = pathCloudName;
    
    logger.debug("calling load syncPolicy ...");
    ModelAndView modelAndView = new ModelAndView();
    modelAndView.setViewName("jsonview");

    try {
      CloudLicenseTo cl = licenseService.validateLicense(cloudName);
      if (!checkLicense(cl, response)) {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);// LICENSE_ERROR

        return null;
      }
      
      int cloudId = cl.getCloud().getCloudId();
      cloudName = cl.getCloud().getCloudName();
      String token = request.getHeader("token");
      String userName = request.getHeader("userName");
      
      if(!performAuthorization(cloudId, cloudName, token, response)) {
        return null;
      }
      
      
      UserElement userByUserNameOrEmail = managementService.getUserByUserNameOrEmail(cl.getCloud(), userName);
      
      // A user with no sync policy name, null or empty, gets 400 and no body.
      if(StringUtils.isEmpty(userByUserNameOrEmail.getSyncPolicyName())) {
        
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        return null;
      }
      
    // Even when the user names a policy, 400 follows if that policy no longer exists in this
    // cloud.
    SyncPolicyElement syncPolicyElement =
          syncPolicyService.getSyncPolicy(cloudId, cloudName, userByUserNameOrEmail.getSyncPolicyName());
      
      if(syncPolicyElement==null) {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        return null;
      }
      
      modelAndView.addObject(syncPolicyElement);
      response.setStatus(HttpServletResponse.SC_OK);
    } catch (BaseException e) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      logger.trace(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e);
      logger.error(ERROR_FAILED_TO_LOAD_BACKUPPOLICY + e.getMessage());
    
    }

    logger.debug("end of loading SyncPolicy ...");
    return modelAndView;
  }
  
  /**
   * retrieves all sync policy names
   * 
   * @param pathCloudName
   * @param request
   * @param response
   * @return
   */
  @RequestMapping(value = "cloud/{cloudName}/syncPolicy/loadAllPolicyNames/",
      method = RequestMethod.GET)
  public ModelAndView getAllSyncPolicyNames(@PathVariable("cloudName") String pathCloudName,
      HttpServletRequest request, HttpServletResponse response) {
    
    // Lists policy names, limited by the calling user's read-only-admin settings.
    String cloudName = pathCloudName;
    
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
      AuthorizationTokens authorizationTokens = null;
      if(!performAuthorization(cloudId, cloudName, token, response)) {
        return null;
      }
      
      // The token's user decides which names are visible, so the details are fetched again after
      // authorization.
      authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
      
      User currentUser = authorizationTokens.getUser();
      
      List<String> syncPolicyNames = new ArrayList<>();
      // A read-only admin with allowed names gets that list exactly as stored on the user, with no
      // check against the stored policies; one with none gets an empty list; any other user gets
      // every policy name of the cloud.
      if (currentUser.isReadOnlyAdmin() && !CollectionUtils.isEmpty(currentUser.getSyncPoliciesAdmin())) {
			
    	  syncPolicyNames=currentUser.getSyncPoliciesAdmin();
    	  
      }
      else if (!currentUser.isReadOnlyAdmin()) {
    	  syncPolicyNames = syncPolicyService.getAllSyncPoliciyNames(cloudId, cloudName);
      }
      
      // An empty result is swapped for a new empty ArrayList before it is added to the model.
      if(syncPolicyNames.isEmpty())
      {
        syncPolicyNames = new ArrayList<>();
      }
      
      modelAndView.addObject(syncPolicyNames);
      logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+syncPolicyNames.size());

      response.setStatus(HttpServletResponse.SC_OK);
    } catch (BaseException e) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      logger.trace("Error failed to load all backupPolicy  ..." + e);
      logger.error("Error failed to load all backupPolicy  ..." + e.getMessage());

    }
    return modelAndView;
  }
  
  /**
   * retrieves all sync policies page by page
   * 
   * @param pathCloudName
   * @param request
   * @param response
   * @param pageNumberInteger
   * @return
   */
  	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/syncPolicy/loadAll", method = RequestMethod.POST)
  	@ResponseBody
	public Object getAllSyncPolicyWithPagination(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response,
			@RequestParam("pageNumber") Integer pageNumberInteger) {

		// Pages through policies and returns a JSON object that holds paging metadata and basic
		// policy elements.
		String cloudName = pathCloudName;

		logger.debug("calling versions/{versionNumber}/clouds/{cloudName}/syncPolicy/loadAll ...");

		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);

			if (!checkLicense(cl, response)) {
				// On a failed license check the body is toJSON(1202) and no status is set here; a
				// failed authorization gives toJSON(1201) in the same way.
				return toJSON(1202);
			}

			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			// Stays 0 only if pageNumber is null. Spring treats a @RequestParam as required by
			// default, so a request without it is rejected before this method runs.
			int pageNumber = 0;
			String token = request.getHeader("token");

			User user = new User();
			
			if(!performAuthorization(cloudId, cloudName, token, user, response)) {
				return toJSON(1201);
			}
			

			// Its report-row value is passed into the page metadata below.
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);

			// skipValue is the page number minus one. Example: page 1 gives 0, page 3 gives 2, and
			// a null page gives 0.
			int skipValue = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger;
				skipValue = pageNumber - 1;
			}

			PolicyResponse elementResponse = new PolicyResponse();

			// The request's own query parameters are passed on so the metadata can describe this
			// request.
			Map<String, String[]> paramSet = request.getParameterMap();

			List<SyncPolicyElement> syncPolicyElements = syncPolicyService.getAllSyncPoliciesWithPagination(cloudId,
					skipValue);

			// Counts every policy of the cloud; the read-only-admin filtering below does not lower
			// this total.
			long totalRecordsCount = syncPolicyService.getSyncPoliciesCount(cloudId);

			 List<SyncPolicyElement> responseSyncPolicyElements = new ArrayList<SyncPolicyElement>();
		      
		      if(syncPolicyElements.isEmpty())
		      {
		        syncPolicyElements = new ArrayList<>();
		      }
		// Filtering is applied only to the fetched page. A read-only admin with no allowed names
		// gets an empty page while the total above stays the same.
		if (user != null && user.isReadOnlyAdmin()) {
			logger.debug("....readonly admin..." + user.getSyncPoliciesAdmin());
			if (!CollectionUtils.isEmpty(user.getSyncPoliciesAdmin())) {
				syncPolicyElements = syncPolicyElements.stream().filter(
						policy -> Objects.nonNull(policy.getPolicygroupName())
								&& user.getSyncPoliciesAdmin().contains(policy.getPolicygroupName()))
						.collect(Collectors.toList());
			} else {
				syncPolicyElements = new ArrayList<>();
			}
		}
	    	  
	    	  
	    	  // This endpoint always returns the basic form, with one mapped-user count call per
	    	  // policy left after filtering.
	    	  for(SyncPolicyElement syncPolicyElement : syncPolicyElements) {
	    		  SyncPolicyElement tempSyncPolicyElement = new SyncPolicyElement();
	    		  
	    		  tempSyncPolicyElement.setPolicygroupName(syncPolicyElement.getPolicygroupName());
	    		  tempSyncPolicyElement.setMaxVersions(syncPolicyElement.getMaxVersions());
	    		  tempSyncPolicyElement.setUserSizeAllowed(syncPolicyElement.getUserSizeAllowed());
	    		  tempSyncPolicyElement.setFilterInclusionName(syncPolicyElement.getFilterInclusionName());
	    		  tempSyncPolicyElement.setMappedUserCount(Long.toString(managementService.getSyncPolicyMappedUserCountbyPolicyName(cloudId, syncPolicyElement.getPolicygroupName())));
	    		  responseSyncPolicyElements.add(tempSyncPolicyElement);
	    		  
	    	  }
	      elementResponse.setSyncPolicyElements(responseSyncPolicyElements);
		      
	     

			// The metadata is built from the cloud's report rows, the page number, the total
			// count, the request URI and the parameters, and toJSON combines it with the elements
			// and SC_OK.
			return toJSON(HttpServletResponse.SC_OK, getMetadataElement(cloudPropertyElement.getReportRows(), pageNumber, totalRecordsCount,
					request.getRequestURI(), paramSet), elementResponse);
		} catch (BaseException e) {
			// After a BaseException the method sets 500 and returns null instead of a toJSON body.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all syncPolicy  ..." + e);
			logger.error("Error failed to load all syncPolicy  ..." + e.getMessage());
		}
		return null;
	}

  
}
