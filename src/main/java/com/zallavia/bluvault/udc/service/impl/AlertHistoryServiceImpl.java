/*
 * Turns the day strings of an alert query into a half-open millisecond range and asks
 * AlertHistoryDao for the records. startOfDay gives the first instant of a day in the server's
 * zone, or null for an empty date, so the DAO gets null for a missing bound.
 */
package com.zallavia.bluvault.udc.service.impl;

import com.zallavia.bluvault.udc.service.AlertHistoryService;
import com.zallavia.paracloud.element.AlertHistoryElement;
import com.zallavia.pcbd.dao.AlertHistoryDao;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AlertHistoryServiceImpl implements AlertHistoryService {

	@Resource
	private AlertHistoryDao alertHistoryDao;

	@Override
	public List<AlertHistoryElement> getAllAlertHistoryForJobType(int cloudId, String cloudName, String userName,
			String deviceName, String startDate, String endDate) {
		// the end date is included: the records are those before the start of the next day
		return alertHistoryDao.getAlertHistory(cloudId, userName, deviceName, startOfDay(startDate, 0),
				startOfDay(endDate, 1));
	}

	/**
	 * The return type is a boxed Long so that null can mean no bound. For an endDate of day D,
	 * daysLater 1 gives the midnight that starts D+1, so every record of D itself falls below that
	 * bound. A null date counts as empty here.
	 */
	private static Long startOfDay(String date, int daysLater) {
		if (StringUtils.isEmpty(date)) {
			return null;
		}
		return LocalDate.parse(date).plusDays(daysLater).atStartOfDay(ZoneId.systemDefault()).toInstant()
				.toEpochMilli();
	}
}
