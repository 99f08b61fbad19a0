/*
 * Serves per-cloud portal settings and branding files over versioned REST paths. Handlers read and
 * update a component's portal properties, and save and read branding items. Every handler first
 * validates the license for the path's cloud name. Service calls are keyed by the cloud id from
 * that license record. The versionNumber path variable is bound in every handler but used by none
 * of them.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.PortalPropertiesService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.BrandingItem;
import com.zallavia.paracloud.element.BrandingItemList;
import com.zallavia.paracloud.element.PortalPropertiesElement;
import com.zallavia.pcbd.domain.PortalProperties;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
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
public class PortalPropertiescontroller extends BaseController{

	private static Logger logger = LoggerFactory.getLogger(PortalPropertiescontroller.class);
	
	@Autowired
	private LicenseService licenseService;
	
	@Autowired
	private PortalPropertiesService  portalPropertiesService;
	
	/**
	 * GET handler: the componentName header names the component to read, and its properties come
	 * back as JSON. An unknown component gives 404 and a null return, so no view is rendered.
	 */
	@RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/portalProperties/", method = RequestMethod.GET)
	public ModelAndView getCloudProperties(@PathVariable("versionNumber") String versionNumber,
			@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		String componentName = request.getHeader("componentName");
		printLogs("calling portalPropertes/get..."+componentName, PCHelperConstant.isBrevityLogging());
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try{
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
			}
			// The lookup is keyed by the cloud id from the license record plus the header value. A
			// missing header passes null through as the component name.
			PortalProperties compoenents = portalPropertiesService.getPortalProperties(cl.getCloud().getCloudId(), componentName);
			if(compoenents==null){
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}
			response.setStatus(HttpServletResponse.SC_OK);
			modelAndView.addObject(compoenents);
			
		}catch(BaseException e){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("Error loading properties files ..." + e);
			logger.debug("Error properties ..." + e.getMessage());
		}
		logger.debug("end of calling portalPropertes ...");
		return modelAndView;		
	}
	
	/**
	 * POST handler that updates a component's properties for the licensed cloud id. The service's
	 * boolean result picks the status: true gives 200 and false gives 204.
	 */
	@RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/portalProperties/", method = RequestMethod.POST)
	public void updateCloudProperties(@PathVariable("versionNumber") String versionNumber,
			@PathVariable("cloudName") String pathCloudName,
			@RequestBody  PortalPropertiesElement portalPropertiesElement,HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("saving portalProperties/post...");
		try{
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				// A failed license check sets 404 in this file, where the other controllers use
				// 400.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			logger.debug("....properties...."+portalPropertiesElement.getComponentName());
			logger.debug("....properties...."+portalPropertiesElement.toString());
			if(portalPropertiesService.updateComponents(cl.getCloud().getCloudId(), portalPropertiesElement)){
				logger.debug("properties are save successfully...........");
				response.setStatus(HttpServletResponse.SC_OK);
			}else {
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			}
			
		}catch(BaseException e){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("Error loading portalProperties..." + e);
			logger.debug("Error portalProperties ..." + e.getMessage());
		}
		
	}
	
	/**
	 * POST handler that stores each branding item's file path and file name for the cloud, with
	 * one service call per item in list order.
	 */
	@RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/brandings/", method = RequestMethod.POST)
	public void saveBrandingItems(@PathVariable("versionNumber") String versionNumber,
			@PathVariable("cloudName") String pathCloudName,
			@RequestBody BrandingItemList brandingItemList,HttpServletRequest request, HttpServletResponse response) {
		String cloudName = pathCloudName;
		logger.debug("saving saveBrandingItems/post...");
		try{
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			List<BrandingItem> brandingItems = brandingItemList.getBrandingItems();
			// Items are saved one at a time. If a later item throws BaseException, earlier items
			// stay saved and the response becomes 500. An empty list saves nothing and still
			// returns 200.
			for(BrandingItem brandingItem:brandingItems){
				portalPropertiesService.saveBrandingItem(cl.getCloud().getCloudId(),brandingItem.getFilePath(),brandingItem.getFileName());
				
			}
			response.setStatus(HttpServletResponse.SC_OK);
			
		}catch(BaseException e){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("Error loading portalProperties..." + e);
			logger.debug("Error portalProperties ..." + e.getMessage());
		}
		
	}
	
	
	/**
	 * GET handler. The fileNames header holds a comma-separated list of names, and the filePath
	 * header holds one location shared by all of them.
	 */
	@RequestMapping(value = "/versions/{versionNumber}/clouds/{cloudName}/brandings/", method = RequestMethod.GET)
	public ModelAndView getBrandingItems(@PathVariable("versionNumber") String versionNumber,
			@PathVariable("cloudName") String pathCloudName,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		String cloudName = pathCloudName;
		String fileNames = request.getHeader("fileNames");
		String filePath  = request.getHeader("filePath");
		logger.debug("get getBrandingItems ..."+fileNames);
		try{
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}
			// A null or empty fileNames header gives 204 with an empty model. Otherwise the header
			// is split on commas with no trimming. For example, "logo.png,icon.png" becomes
			// ["logo.png", "icon.png"], while "logo.png, icon.png" keeps the leading space in the
			// second name.
			if(!StringUtils.isEmpty(fileNames)) {
				BrandingItemList brandingItem = portalPropertiesService.getBrandingItem(Arrays.asList(fileNames.split(",")),filePath);
				modelAndView.addObject(brandingItem);
				response.setStatus(HttpServletResponse.SC_OK);
			}else {
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			}
			return modelAndView;
		}catch(BaseException e){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("Error loading portalProperties..." + e);
			logger.debug("Error portalProperties ..." + e.getMessage());
		}
		// Reached only after a BaseException; the handler returns null, so no view is rendered and
		// the 500 status stands.
		return null;
	}
}
