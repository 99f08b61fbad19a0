/*
 * Holds one alert history row for the reports, with Lombok-generated getters and setters.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AlertHistoryElement {

	private String userName;
	private String deviceName;
	private String jobType;
	private String message;
	private long timestamp;
}
