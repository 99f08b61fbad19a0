/*
 * Exposes endpoints for a user's custom backup folders and for the per-device backup policy shown
 * to a sync portal, and hands folder storage to UserDefinedFolderService. Each handler first
 * validates the license for the path's cloud name and takes the cloud id and stored name from it.
 * It then checks the "token" header with performAuthorization before reading any data. Folder
 * owner, device and folder details come from request headers rather than the path. Both delete
 * endpoints look up the named user's backup policy through UserManagementService and
 * BackupPolicyService and refuse to delete while legal hold is enabled.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.UserDefinedFolderService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.UserDefinedFolderElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.BackupPolicy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class UserDefinedFolderController extends BaseController {

	private static Logger logger = LoggerFactory
			.getLogger(UserDefinedFolderController.class);

	@Autowired
	private LicenseService licenseService;
	
	@Autowired
	private UserDefinedFolderService userDefinedFolderService;

	@Autowired
	private BackupPolicyService backupPolicyService;
	
	@Autowired
	private UserManagementService userManagementService;
	
	/**
	 * Header names shared by the list and delete handlers.
	 */
	private static final String DEVICE_UUID = "deviceUUID";
	private static final String USER_NAME = "userName";
	private static final String FOLDER_TYPE = "folderType";
	private static final String ERROR_FAILED_TO_LOAD_ALL_BACKUPFOLDERS = "Error failed to load all BackupFolders  ...";
	
	/**
	 * Saves the folder described by the body. Unlike the other handlers here it catches every
	 * Exception, so any failure, not only BaseException, ends as 500.
	 */
	@RequestMapping(value = "cloud/{cloudName}/userBackupFolder/save", method = RequestMethod.POST)
	public void saveUserDefinedFolder(@PathVariable("cloudName") String cloudName,
			@RequestBody UserDefinedFolderElement folderElement,HttpServletRequest request, HttpServletResponse response){
		
		logger.debug("calling saveUserDefinedFolder ...");
		
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if(!(checkLicense(cl, response))){
				return;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");

			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}
			logger.debug(">>>>>>>>>>>>" + folderElement.getFolderType() + "----" + folderElement.getDeviceUUID() + " " + folderElement.getUserName());
			userDefinedFolderService.saveUserDefinedFolders(cloudId,cloudName,folderElement);
			response.setStatus(HttpServletResponse.SC_OK);		
			
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save UserDefinedFolder ..." + e);
			logger.error("Error failed to save UserDefinedFolder ..." + e.getMessage());
		}
		
		logger.debug("end of calling saveUserDefinedFolder ...");
		
	}
	
	/**
	 * Lists custom folders filtered by the "deviceUUID" and "userName" headers, and a missing
	 * header passes null to the service. A rejected license gives 400 and a null return. An empty
	 * result is swapped for a new empty list before it goes into the model.
	 */
	@RequestMapping(value = "cloud/{cloudName}/userBackupFolder/load/all", method = RequestMethod.GET)
	public ModelAndView getAllBackupFolders(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		logger.debug("calling load all userBackupFolder ...");

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!(checkLicense(cl, response))) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			// The headers are read before authorization but used only after it succeeds.
			String deviceUUID = request.getHeader(DEVICE_UUID);
			String userName = request.getHeader(USER_NAME);
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}

			List<UserDefinedFolderElement> backupFolderElementElements = userDefinedFolderService.getAllUserDefinedFolders(cloudId,
					cloudName,deviceUUID,userName);

			if (backupFolderElementElements.isEmpty()) {
				backupFolderElementElements = new ArrayList<>();
			}

			modelAndView.addObject(backupFolderElementElements);

			response.setStatus(HttpServletResponse.SC_OK);

		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_ALL_BACKUPFOLDERS + e);
			logger.error(ERROR_FAILED_TO_LOAD_ALL_BACKUPFOLDERS + e.getMessage());
		}

		logger.debug("end of load all userBackupFolder ...");
		return modelAndView;

	}
	
	/**
	 * Although it shares the name saveUserDefinedFolder, this overload is mapped to the delete
	 * path. It removes one folder identified entirely by headers: folderPath, deviceUUID, userName
	 * and folderType.
	 */
	@RequestMapping(value = "cloud/{cloudName}/userBackupFolder/delete", method = RequestMethod.POST)
	public void saveUserDefinedFolder(@PathVariable("cloudName") String cloudName,HttpServletRequest request, HttpServletResponse response){
		
		logger.debug("calling deleteUserDefinedFolder ...");
		
		try {
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!(checkLicense(cl, response))) {
				return;
			}
			
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String deviceUUID = request.getHeader(DEVICE_UUID);
			String userName = request.getHeader(USER_NAME);
			String folderPath = request.getHeader("folderPath");
			String folderType = request.getHeader(FOLDER_TYPE);
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}
			
			logger.debug("folderPath ...." + folderPath + " " + ".....deviceUUID..." + deviceUUID+".....userName....." + userName + ".........folderType......" + folderType);
					
			// folders of users under legal hold must not be removed
			UserElement userByUserNameOrEmail = userManagementService.getUserByUserNameOrEmail(cl.getCloud(), userName);
			// The policy is chosen by the policy name on the user found for the "userName" header,
			// and a null policy counts as no legal hold.
			BackupPolicy backupPolicy = backupPolicyService.getBackupPolicy(cloudId, userByUserNameOrEmail.getPolicyName());
			if (backupPolicy != null && backupPolicy.isLegalHoldEnabled()) {
				logger.debug("User cannot be admin He/She is under legal hold .......");
				// Status 447 is sent as-is and the folder stays in place.
				response.setStatus(447);
				return;
			}

			userDefinedFolderService.deleteUserDefinedFolder(cloudId,cloudName,folderPath, deviceUUID, userName, folderType);

			response.setStatus(HttpServletResponse.SC_OK);
			
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to deleteUserDefinedFolder ..." + e);
			logger.error("Error failed to deleteUserDefinedFolder ..." + e.getMessage());
		}		
		logger.debug("end of calling deleteUserDefinedFolder ...");
		
	}
	
	/**
	 * Returns the backup policy element for the device in the "deviceUUID" header, with its size
	 * limit rewritten as a readable string. Besides the license and token checks, the token's user
	 * must also pass checkIfUserIsValid before anything is loaded.
	 */
	@RequestMapping(value = "cloud/{cloudName}/bsportal/policy/info", method = RequestMethod.GET)
	public ModelAndView getPolicyInfo(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("calling bsportal/policy/info ...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!(checkLicense(cl, response))) {
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,token);
			if(!checkIfUserIsValid(authorizationTokens.getUser(), 0, response)){
				return null;
			}
			String deviceUUID = request.getHeader(DEVICE_UUID);
			BluSyncPortalBackupPolicyElement bsDeviceInfoElement = userDefinedFolderService.getBluSyncPortalBackupPolicy(cloudId, cloudName, deviceUUID);
			// A null element, a missing value or a non-numeric value makes this block fail. It
			// then logs and returns null without setting a status here, so the response keeps the
			// status it already had.
			try {
				String maxSizeAllowed = bsDeviceInfoElement.getMaxSizeAllowed();
				long size = Long.parseLong(maxSizeAllowed);
				// Worked example: "2048" parses to 2048 and is stored back as "2.00 GB".
				bsDeviceInfoElement.setMaxSizeAllowed(formatFileSize(size));
			} catch (Exception e) {
				logger.trace("BaseException   :" + e);
				logger.error("BaseException   :" + e.getMessage());
				return null;
			}

			modelAndView.addObject(bsDeviceInfoElement);
			response.setStatus(HttpServletResponse.SC_OK);

			return modelAndView;
		} catch (BaseException e) {
			logger.trace("BaseException   :" + e);
			logger.error("BaseException   :" + e.getMessage());
			// A BaseException carries its own status, which is sent instead of a fixed 500; any
			// other exception falls to the next catch and becomes 500.
			response.setStatus(e.getErrorStatus());
			return null;
		} catch (Exception e) {
			logger.trace("Exception   :" + e);
			logger.error("Exception   :" + e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		}
	}
	
	/**
	 * Picks the largest unit whose value is strictly above 1, dividing by 1024 once for GB and
	 * twice for TB, and formats it with two decimals. Because the tests are strict, 1024 gives
	 * "1024.00 MB" and 1048576 gives "1024.00 GB". By contrast, 1536 gives "1.50 GB", and 5, 0 or
	 * a negative size stays in MB.
	 */
	public static String formatFileSize(long size) {
	    // size in megabytes; 2**10 = 1024
	    double m = size;
	    double g = size / 1024.0;
	    double t = size / 1024.0 / 1024.0;
	    // A DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
	    // separator may not be a dot.
	    DecimalFormat dec = new DecimalFormat("0.00");
	    String hrSize;  
	    if (t>1) {
	        hrSize = dec.format(t).concat(" TB");
	    } else if (g>1) {
	        hrSize = dec.format(g).concat(" GB");
	    } else {
	        hrSize = dec.format(m).concat(" MB");
	    }
	    return hrSize;
	}
	
	/**
	 * Mapped to the excluded-folder delete path, yet it calls the same deleteUserDefinedFolder
	 * service method as the folder delete and passes the folderType header along. It applies the
	 * same legal-hold rule before deleting.
	 */
	@RequestMapping(value = "cloud/{cloudName}/userExcludedFolder/delete", method = RequestMethod.POST)
	public void saveUserExcludedFolder(@PathVariable("cloudName") String cloudName,HttpServletRequest request, HttpServletResponse response){
		
		logger.debug("calling deleteUserExcludedFolder ...");
		
		try {
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!(checkLicense(cl, response))) {
				return;
			}
			
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String deviceUUID = request.getHeader(DEVICE_UUID);
			String userName = request.getHeader(USER_NAME);
			String folderPath = request.getHeader("folderPath");
			String folderType = request.getHeader(FOLDER_TYPE);
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}

			// The user named in the "userName" header decides which policy is checked, so the
			// legal-hold rule follows that user, not the token holder.
			UserElement userByUserNameOrEmail = userManagementService.getUserByUserNameOrEmail(cl.getCloud(), userName);
			BackupPolicy backupPolicy = backupPolicyService.getBackupPolicy(cloudId, userByUserNameOrEmail.getPolicyName());
			 
			 
			logger.debug(userByUserNameOrEmail.getPolicyName() +" POLICY NAME........... "+ userName);
			logger.debug(" POLICY NAME. legalhold flag......... " + backupPolicy.isLegalHoldEnabled());
			
			// folders of users under legal hold must not be removed
			if (backupPolicy.isLegalHoldEnabled()) {
				logger.debug("User cannot be admin He/She is under legal hold .......");
				// Same 447 response as the folder delete, sent before any deletion happens.
				response.setStatus(447);
				return;
			}
			userDefinedFolderService.deleteUserDefinedFolder(cloudId,cloudName,folderPath, deviceUUID, userName, folderType);
			response.setStatus(HttpServletResponse.SC_OK);
			
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to deleteUserExcludedFolder ..." + e);
			logger.error("Error failed to deleteUserExcludedFolder ..." + e.getMessage());
		}		
		logger.debug("end of calling deleteUserExcludedFolder ...");
		
	}

}
