/*
 * Holds one named throttling entry: a start and end time as strings, upload and download speeds,
 * and the gateway name and throttle type it applies to.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NetworkThrottlingElement {

	private String id;
	private String networkThrottlingName;
	private String startTime;
	private String endTime;
	private long uploadSpeed;
	private long downloadSpeed;
	private String privacyGatewayName;
	private String throttleType;
}
