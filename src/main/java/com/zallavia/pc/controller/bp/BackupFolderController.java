/*
 * Exposes REST endpoints that save one backup folder setting for a cloud and load one or all of
 * them as JSON. Each handler runs the same gate in order. It validates the license for the path's
 * cloud name and checks it with checkLicense. It then authorizes the request's token header with
 * performAuthorization, and only after that calls BackupFolderService. From then on, the cloud
 * name and id come from the license record rather than the path. A BaseException from any step
 * becomes a 500 status with the error logged.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.EventHubManagementService;
import com.zallavia.bp.service.BackupFolderService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.BackupFolderElement;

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
public class BackupFolderController extends BaseController {

	private static Logger logger = LoggerFactory
			.getLogger(BackupFolderController.class);
	
	@Autowired
	private LicenseService licenseService;
	
	@Autowired
	private BackupFolderService backupFolderService;
	
	@Autowired
	private EventHubManagementService eventHubManagementService;

	/**
	 * POST handler that writes no body, so the outcome shows only in the status. It sets 200 after
	 * both the save and the event record succeed and 500 on BaseException. When checkLicense or
	 * performAuthorization rejects the request, the status is whatever that call set.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupFolder/save", method = RequestMethod.POST)
	public void saveBackupFolder(@PathVariable("cloudName") String pathCloudName,
			@RequestBody BackupFolderElement backupFolderElement,
			HttpServletRequest request, HttpServletResponse response) {

		logger.debug("calling save Schedule ...");
		String cloudName = pathCloudName;
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			// From here on the cloud name from the license record replaces the path value, so the
			// services see the stored name rather than the one typed in the URL.
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token,
					response)) {
				return;
			}
			// The event record is written only after saveBackupFolder returns, so a save that
			// throws leaves no event behind. The user name for the event is looked up again from
			// the same token that performAuthorization has just accepted.
			backupFolderService
					.saveBackupFolder(cloudId, cloudName, backupFolderElement);
			
			eventHubManagementService.saveActionFromBackupFolder(cloudId, cloudName, 
                    backupFolderElement, authorizationService.getTokenDetailsForToken(cloudId, cloudName, 
                                                                     token).getUser().getUserName());
			response.setStatus(HttpServletResponse.SC_OK);

		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		}
		logger.debug("end of calling /authenticateOneDrive ...");
	}

	/**
	 * GET handler for a single folder. folderPath is bound from one path segment, so a folder path
	 * containing slashes must arrive encoded. Unlike the save handler, a failed license check also
	 * forces 400 here.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupFolder/load/{folderPath}/", method = RequestMethod.GET)
	public ModelAndView getBackupFolders(@PathVariable("cloudName") String pathCloudName,
			@PathVariable("folderPath") String folderPath,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load BackupFolder ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token,
					response)) {
				return null;
			}
			BackupFolderElement backupFolderElement = backupFolderService.getBackupFolder(cloudId, cloudName, folderPath);
			// A folder the service does not return gives 400 and a null return, not an empty JSON
			// object.
			if(backupFolderElement==null){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			
			modelAndView.addObject(backupFolderElement);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			// On BaseException the status becomes 500, but the empty model is still returned and
			// rendered through jsonview.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to load BackupFolder ..."+e);
			logger.error("Error failed to load BackupFolder ..."+e.getMessage());
		}
		logger.debug("end of loading BackupFolder ...");
		return modelAndView;
	}
	
	/**
	 * GET handler for every backup folder of the cloud, rendered as a JSON list through jsonview.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backupFolder/load/all", method = RequestMethod.GET)
	public ModelAndView getAllBackupFolders(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling load all BackupFolders ...");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token,
					response)) {
				return null;
			}
			List<BackupFolderElement>  backupFolderElementElements = backupFolderService.getAllBackupFolders(cloudId, cloudName);
			// An empty result is replaced by a new empty list before it is added to the model, so
			// the view always receives a list object.
			if(backupFolderElementElements.isEmpty()){
				backupFolderElementElements = new ArrayList<BackupFolderElement>();
			}
			modelAndView.addObject(backupFolderElementElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load all BackupFolders  ..."+e);
			logger.error("Error failed to load all BackupFolders  ..."+e.getMessage());
		}
		logger.debug("end of load all BackupFolders ...");
		return modelAndView;
	}



}
