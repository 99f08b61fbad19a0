/*
 * Stores alerts straight into cloud 1's alert history collection and checks that
 * getAllAlertHistoryForJobType filters them by user, device and day range and returns them newest
 * first. For user and device filters, both null and an empty string mean no filter, and the test
 * checks the start and end dates with both too.
 */
package com.zallavia.bluvault.udc.service;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.AlertHistoryElement;
import com.zallavia.pcbd.dao.AlertHistoryDao;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class AlertHistoryServiceTest extends MongoTestBase {

	@Resource private AlertHistoryService alertHistoryService;
	@Resource private CloudMongoTemplates cloudMongoTemplates;

	private void alert(String message, String user, String device, String day) {
		AlertHistoryElement alert = new AlertHistoryElement();
		alert.setMessage(message);
		alert.setUserName(user);
		alert.setDeviceName(device);
		// Each alert is stamped at 23:59 local time on its day. An end date equal to that day
		// therefore has to include the whole day, not stop at midnight.
		alert.setTimestamp(LocalDate.parse(day).atTime(23, 59).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		cloudMongoTemplates.forCloud(1).insert(alert, AlertHistoryDao.ALERT_HISTORY);
	}

	private List<String> messages(String user, String device, String startDate, String endDate) {
		return alertHistoryService.getAllAlertHistoryForJobType(1, "c", user, device, startDate, endDate).stream()
				.map(AlertHistoryElement::getMessage).collect(toList());
	}

	@Test
	void alertsAreFilteredByUserDeviceAndDaysNewestFirst() {
		alert("a", "ann", "pc1", "2024-03-01");
		alert("b", "ann", "pc2", "2024-03-05");
		alert("c", "bob", "pc1", "2024-03-10");

		// Null and empty filters return all three alerts, ordered by timestamp from newest to
		// oldest.
		assertEquals(List.of("c", "b", "a"), messages(null, "", null, ""));
		assertEquals(List.of("b", "a"), messages("ann", null, null, null));
		assertEquals(List.of("c", "a"), messages("", "pc1", null, null));
		// Alert a (23:59 on 03-01) falls before the start day, and c falls after the end day. Only
		// b, on the end day itself, is left.
		assertEquals(List.of("b"), messages(null, null, "2024-03-02", "2024-03-05"));
		assertEquals(List.of("a"), messages("ann", "pc1", null, "2024-03-01"));
		// An unknown user gives an empty list, not null.
		assertEquals(List.of(), messages("unknown", null, null, null));
	}
}
