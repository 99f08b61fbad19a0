package com.zallavia.bluvault.udc.service;

import com.zallavia.paracloud.element.AlertHistoryElement;

import java.util.List;

/**
 * Alert records of a cloud's endpoints.
 */
public interface AlertHistoryService {

	/**
	 * The alerts of the user and device between the two days, newest first. The dates are days in
	 * the ISO form yyyy-MM-dd (the report headers startDate and endDate), both included, in the
	 * server's time zone; a date in another form throws DateTimeParseException. An empty or missing
	 * user name, device name or date leaves that filter out.
	 */
	List<AlertHistoryElement> getAllAlertHistoryForJobType(int cloudId, String cloudName, String userName,
			String deviceName, String startDate, String endDate);
}
