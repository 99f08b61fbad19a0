/*
 * Carries report filters: policy names, user, device, a start and end date as strings, a day count
 * and paging values. isUserWithoutDeviceEnabled is a boxed Boolean and stays null unless set.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReportQueryElement {

	private List<String> policyNames = new ArrayList<>();
	private String userName;
	private String deviceName;
	private String deviceUUID;
	private String startDate;
	private String endDate;
	private int skipValue;
	private int pageNo;
	private int rowsPerPage;
	private int noOfDays;
	private Boolean isUserWithoutDeviceEnabled;
}
