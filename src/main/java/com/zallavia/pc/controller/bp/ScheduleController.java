/*
 * Exposes REST endpoints that create, update, load, list and delete the backup schedules of a
 * licensed cloud, and hands the storage work to ScheduleService. Every handler runs the same steps
 * in order. It validates the license for the cloud name in the path and stops if checkLicense
 * rejects it. It then takes the cloud id and stored cloud name from that license and checks the
 * request's "token" header through performAuthorization. Only after both checks pass does it touch
 * schedule data. Results go out through the HTTP status, and read handlers also fill a
 * ModelAndView rendered by the "jsonview" view. Only BaseException is caught, so any other
 * exception leaves the handler.
 */
package com.zallavia.pc.controller.bp;

import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bp.service.ScheduleService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.element.ScheduleElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;

import java.util.ArrayList;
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
public class ScheduleController extends BaseController{

	private static Logger logger = LoggerFactory
			.getLogger(ScheduleController.class);
	
	@Autowired
	private LicenseService licenseService;
	
	@Autowired
	private ScheduleService scheduleService;

	/**
	 * Shared debug message, also logged at the start of the load, list and delete handlers, not
	 * only the save ones.
	 */
	private static final String CALLING_SAVE_SCHEDULE = "calling save Schedule ...";
	private static final String ERROR_FAILED_TO_LOAD_SCHEDULE = "Error failed to load Schedule ...";
	
	/**
	 * Handles POST by saving the body's schedule under the name of the user who owns the request
	 * token. Unlike the PUT mapping on the same path, it never looks for an existing schedule with
	 * the same name before calling saveSchedule.
	 */
	@RequestMapping(value = "cloud/{cloudName}/gp/schedule/save", method = RequestMethod.POST)
	public void saveSchedule(@PathVariable("cloudName") String cloudName,
			@RequestBody ScheduleElement scheduleElement,HttpServletRequest request, HttpServletResponse response){

		logger.debug(CALLING_SAVE_SCHEDULE);
		
		try {
			// The license must be resolved first, because every later call takes its cloud id and
			// cloud name from it.
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// On rejection the handler returns without setting a status of its own, so the
			// response stays as checkLicense left it.
			if(!(checkLicense(cl, response))){
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			// The path text is replaced by the name stored on the licensed cloud, so authorization
			// and storage use that name rather than the raw request value.
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}

			// Only these five values are copied from the request element into the new Schedule
			// before it is saved.
			Schedule schedule = new Schedule();
			schedule.setScheduleName(scheduleElement.getScheduleName());
			schedule.setTime(scheduleElement.getTime());
            schedule.setTimeZone(scheduleElement.getTimeZone());   
            schedule.setDayArray(scheduleElement.getDayArray());
            schedule.setBackupType(scheduleElement.getBackupType());
            
			// The token's record is fetched again to get the user whose name is stored with the
			// schedule.
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
			
			scheduleService.saveSchedule(cloudId,cloudName,schedule,authorizationTokens.getUser().getUserName());
			response.setStatus(HttpServletResponse.SC_OK);		
			
		}  catch (BaseException e) {
			// Any BaseException from licensing, authorization or saving becomes a 500; the whole
			// exception goes to trace and only its message to error.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		} 
		
		logger.debug("end of calling /authenticateOneDrive ...");
				
	}
	
	/**
	 * Handles PUT on the same path as saveSchedule but refuses duplicates. If a schedule with the
	 * body's name already exists, the response is 406 and nothing is saved; otherwise it proceeds
	 * exactly like the POST handler.
	 */
	@RequestMapping(value = "cloud/{cloudName}/gp/schedule/save", method = RequestMethod.PUT)
	public void createSchedule(@PathVariable("cloudName") String cloudName,
			@RequestBody ScheduleElement scheduleElement,HttpServletRequest request, HttpServletResponse response){

		logger.debug(CALLING_SAVE_SCHEDULE);
		
		try {
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if(!(checkLicense(cl, response))){
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			cloudName = cl.getCloud().getCloudName();
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return;
			}

			// The lookup runs after authorization, so a request that fails the token check never
			// reaches the existence test.
			ScheduleElement existingScheduleElement = scheduleService.getSchedule(cloudId, cloudName, scheduleElement.getScheduleName());
			if (existingScheduleElement != null) {
				logger.debug("schedule Already exists----");
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				return;
			}
			Schedule schedule = new Schedule();
			schedule.setScheduleName(scheduleElement.getScheduleName());
			schedule.setTime(scheduleElement.getTime());
            schedule.setTimeZone(scheduleElement.getTimeZone());   
            schedule.setDayArray(scheduleElement.getDayArray());
            schedule.setBackupType(scheduleElement.getBackupType());
            
			AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
			
			scheduleService.saveSchedule(cloudId,cloudName,schedule,authorizationTokens.getUser().getUserName());
			
			response.setStatus(HttpServletResponse.SC_OK);		
			
		}  catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to save Schedule ..." + e);
			logger.error("Error failed to save Schedule ..." + e.getMessage());
		} 
		
		logger.debug("end of calling /authenticateOneDrive ...");
				
	}
	
	/**
	 * Loads one schedule by the name in the path, and both the plain path and the versioned path
	 * with a version number map here. A rejected license or a missing schedule gives 400 and a
	 * null return. A BaseException gives 500 but still returns the empty view.
	 */
	@RequestMapping(value = { "cloud/{cloudName}/gp/schedule/load/{scheduleName}/", 
			"versions/{versionNumber}/clouds/{cloudName}/gp/schedule/load/{scheduleName}/"}, method = RequestMethod.GET)
	public ModelAndView getSchedule(@PathVariable("cloudName") String cloudName,
			@PathVariable("scheduleName") String scheduleName,
			HttpServletRequest request, HttpServletResponse response) {

		logger.debug(CALLING_SAVE_SCHEDULE);

		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		
		try {
			
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!(checkLicense(cl, response))) {
				// Unlike the save handlers, this one turns a rejected license into 400, replacing
				// any status checkLicense set.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			cloudName = cl.getCloud().getCloudName();
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}

			ScheduleElement scheduleElement = scheduleService.getSchedule(cloudId, cloudName, scheduleName);
			
			if(scheduleElement == null){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}
			
			// The element is added without an explicit attribute name, so Spring derives the model
			// key from its type.
			modelAndView.addObject(scheduleElement);
			
			response.setStatus(HttpServletResponse.SC_OK);

		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
			logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());
		}

		logger.debug("end of loading schedule ...");
		return modelAndView;

	}
	
	/**
	 * Deletes the schedule named in the "scheduleName" header, not in the path, which carries only
	 * the version and cloud name. A false result from deleteSchedule is reported as 412 and a true
	 * one as 200.
	 */
	@RequestMapping(value = "versions/{versionNumber}/clouds/{cloudName}/schedule/", method = RequestMethod.DELETE)
	public ModelAndView deleteSchedule(@PathVariable("cloudName") String cloudName,HttpServletRequest request, HttpServletResponse response) {

		   // This blank User is handed to the five-argument performAuthorization, and its user
		   // name after that call is what deleteSchedule receives, so the two calls must stay in
		   // this order.
		   User currentUser = new User();
		   logger.debug(CALLING_SAVE_SCHEDULE);
		   ModelAndView modelAndView = new ModelAndView();
		   modelAndView.setViewName("jsonview");	
		   try {

			   CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			   if(!(checkLicense(cl, response))){
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
							return null;
					}
			   cloudName = cl.getCloud().getCloudName();
			   int cloudId = cl.getCloud().getCloudId();
			   String token = request.getHeader("token");
			   // A missing header yields null here, and that null is passed to the service
			   // unchanged.
			   String scheduleName = request.getHeader("scheduleName");
			   if (!performAuthorization(cloudId, cloudName, token,currentUser,response)) {
				   return null;
			   }
			   
			   boolean deleted = scheduleService.deleteSchedule(cloudId, cloudName, scheduleName, currentUser.getUserName());
			   if(!deleted){
				   response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
			   }else{
				   response.setStatus(HttpServletResponse.SC_OK);   
			   }
		   }catch (BaseException e){
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
				logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());
			}
		   
		   logger.debug("end of loading schedule ...");
		   return modelAndView;		   
	}
	
	/**
	 * Lists every schedule of the cloud. An empty service result is replaced by a new empty
	 * ArrayList before it is added to the model.
	 */
	@RequestMapping(value = "cloud/{cloudName}/gp/schedule/load/all", method = RequestMethod.GET)
	public ModelAndView getAllSchedule(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		logger.debug(CALLING_SAVE_SCHEDULE);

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
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}

			List<ScheduleElement> scheduleElements = scheduleService.getAllSchedules(cloudId,
					cloudName);

			if (scheduleElements.isEmpty()) {
				scheduleElements = new ArrayList<ScheduleElement>();
			}

			modelAndView.addObject(scheduleElements);

			response.setStatus(HttpServletResponse.SC_OK);

		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace(ERROR_FAILED_TO_LOAD_SCHEDULE + e);
			logger.error(ERROR_FAILED_TO_LOAD_SCHEDULE + e.getMessage());
		}

		logger.debug("end of loading schedule ...");
		return modelAndView;

	}
	
	/**
	 * Loads only the schedules named in the "schedules" header rather than all schedules of the
	 * cloud.
	 */
	@RequestMapping(value = "cloud/{cloudName}/gp/schedule/load/schedules", method = RequestMethod.GET)
	public ModelAndView loadAllSchedulesForName(@PathVariable("cloudName") String cloudName,HttpServletRequest request, HttpServletResponse response) {
		
		logger.debug("calling load schedule  ...");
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
			if (!performAuthorization(cloudId, cloudName, token, response)) {
				return null;
			}

			// comma-separated schedule names
			String schedules = StringUtils.defaultString(request.getHeader("schedules"));
			// Worked example: "daily,weekly" gives two names. A missing or empty header becomes
			// "", and split returns one empty string, so the service gets a single empty name
			// rather than an empty list.
			String[] items = schedules.split(",");
			// Wrapping Arrays.asList in an ArrayList gives the service a resizable list instead of
			// a fixed-size view over the array.
			List<String> schedulesList = new ArrayList<String>(Arrays.asList(items));

			List<ScheduleElement> scheduleElements = scheduleService.getAllSchedules(cloudId,
					cloudName, schedulesList);

			if (scheduleElements.isEmpty()) {
				scheduleElements = new ArrayList<ScheduleElement>();
			}
			modelAndView.addObject(scheduleElements);
			
			response.setStatus(HttpServletResponse.SC_OK);
		
		} catch (BaseException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.trace("Error failed to load schedules ..." + e);
			logger.error("Error failed to load schedules ..." + e.getMessage());
		}
		logger.debug("end of loading schedules ...");
		return modelAndView;
	}
	
}
