/*
 * Exposes admin-only endpoints to list, save and delete the BluVault entries of a cloud, and
 * records saves and deletes in the audit history. Each handler validates the license for the
 * path's cloud and looks up the token's user to require admin rights. It then calls
 * performAuthorization, and only after that touches BluVaultMappingService. Save and delete pass a
 * fresh User to performAuthorization and later read its user name for the audit entry. That entry
 * is tagged with the source "Portal" and the current time in milliseconds. A BaseException
 * anywhere becomes a 500 status.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.BluVaultMappingService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.User;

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
public class BluVaultMappingController extends BaseController{
	
	private static Logger logger = LoggerFactory
			.getLogger(BluVaultMappingController.class);
	
	@Autowired
	private LicenseService licenseService;
	
	@Autowired
	private BluVaultMappingService bluvaultMappingService;
	
	@Autowired
	private AuditHistoryService auditHistoryService;
	
	/**
	 * Debug message logged whenever the admin check rejects a request; the request then ends with
	 * 403.
	 */
	private static final String NOT_AN_ADMIN_USER = "not a admin user so return";

	/**
	 * GET handler that returns all BluVault entries as a JSON list. A license failure gives 400
	 * and a null return, so no view is rendered.
	 */
	@RequestMapping(value = "cloud/{cloudName}/bluvault/load/all", method = RequestMethod.GET)
	public ModelAndView getAllEBMS(@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		
		String cloudName = pathCloudName;
		logger.debug("calling load ebms ...");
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
			
			// The admin check comes before performAuthorization, so a token whose user is not an
			// admin gets 403 without performAuthorization running at all.
			if(!authorizationService.getTokenDetailsForToken(cloudId, cloudName, 
                                                         token).getUser().isAdmin()) {
                logger.debug(NOT_AN_ADMIN_USER);
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return null;
            } 
			
			if (!performAuthorization(cloudId, cloudName, token,
					response)) {
				return null;
			}
			List<BluVaultMappingElement> ebmsMappingElements = bluvaultMappingService.getAllBluVaults(cloudId, cloudName);
			// A null from the service is replaced by an empty list, so the client receives an
			// empty JSON list rather than no object.
			if(ebmsMappingElements==null){
				ebmsMappingElements = new ArrayList<BluVaultMappingElement>();
			}			
			modelAndView.addObject(ebmsMappingElements);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.debug("Error failed to load ebms ..."+e);
			logger.error("Error failed to load ebms ..."+e.getMessage());
		}
		logger.debug("end of loading bluvaults ...");
		return modelAndView;
	}
	
	
	/**
	 * POST handler that saves one BluVault by name. Only the name from the request element is
	 * copied into the new BluVault entity; no other field of the element reaches the service.
	 */
	@RequestMapping(value = "cloud/{cloudName}/bluvault/save", method = RequestMethod.POST)
	public void saveEBMS(@PathVariable("cloudName") String pathCloudName,
			@RequestBody BluVaultMappingElement bluvaultMappingElement,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("calling save EBMS...");
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// Passed to performAuthorization below; its user name is the one recorded in the audit
			// entry.
			User currentUser = new User();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			cloudName = cl.getCloud().getCloudName();
			if(!authorizationService.getTokenDetailsForToken(cloudId, cloudName, 
                                                         token).getUser().isAdmin()) {
                logger.debug(NOT_AN_ADMIN_USER);
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return;
            } 
			if (!performAuthorization(cloudId, cloudName, token,currentUser,
					response)) {
				return;
			}

			BluVault ebmsMapping = new BluVault();
			ebmsMapping.setBluVaultName(bluvaultMappingElement.getBluVaultName());
		    // The existence check runs before saveBluVault, so it reflects the stored names as
		    // they were before this save, and it decides which audit entry is written. For
		    // example, saving a name already stored for this cloud id logs EDIT_PARACLOUD, while a
		    // new name logs ADD_PARACLOUD.
		    boolean isBluValultNameExist = bluvaultMappingService.isBluVaultNameExist(cloudId, bluvaultMappingElement.getBluVaultName());
			bluvaultMappingService.saveBluVault(cloudId, cloudName, ebmsMapping);
			
			if(isBluValultNameExist){
				auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,"edit a paracloud ip address ",
						currentUser.getUserName(), bluvaultMappingElement.getBluVaultName(),"Portal",
						System.currentTimeMillis(),PCActionTypes.EDIT_PARACLOUD.getActionTypeValue());
			}else{
				
				auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "added a new paracloud ip address ",
						currentUser.getUserName(),
						bluvaultMappingElement.getBluVaultName(),"Portal", System.currentTimeMillis(),
						PCActionTypes.ADD_PARACLOUD.getActionTypeValue());
				
			}
			
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save bluvault mapping ..." + e);
			logger.error("Error failed to save bluvault mapping ..."
					+ e.getMessage());
		}
		logger.debug("end of save BluVault mapping ...");
	}

	/**
	 * DELETE handler. The entry to remove and its label come from the request headers "id" and
	 * "bluVaultName", not from the path or a body.
	 */
	@RequestMapping(value = "cloud/{cloudName}/bluvault/delete", method = RequestMethod.DELETE)
	public void deleteEBMS(@PathVariable("cloudName") String pathCloudName,HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling delete ebms mapping...");
		String cloudName = pathCloudName;
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			User currentUser = new User();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String bluvaultIp = request.getHeader("bluVaultName");
			String ebmsId = request.getHeader("id");
			cloudName = cl.getCloud().getCloudName();
			if(!authorizationService.getTokenDetailsForToken(cloudId, cloudName, 
        			 token).getUser().isAdmin()) {
				logger.debug(NOT_AN_ADMIN_USER);
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			} 
			if (!performAuthorization(cloudId, cloudName, token,
    					currentUser,response)) {
				return;
			}
			// The delete is keyed only by the id header; the bluVaultName header serves only as
			// the label in the audit entry.
			bluvaultMappingService.deleteBluVault(cloudId, cloudName, ebmsId);
			// 200 is set before the audit write. If that write throws BaseException, the catch
			// overwrites it with 500 even though the delete has already happened.
			response.setStatus(HttpServletResponse.SC_OK);
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,"deleted paracloud ip address ", currentUser.getUserName(),
			bluvaultIp,"Portal", System.currentTimeMillis(),PCActionTypes.DELETE_PARACLOUD.getActionTypeValue());
			
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to delete ebms ..." + e);
			logger.error("Error failed to delete ebms ..."
					+ e.getMessage());
		}
		logger.debug("end of delete BLUVAULT ...");		
	}

}
