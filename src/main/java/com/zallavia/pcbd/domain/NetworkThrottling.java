/*
 * A named throttling window with start and end times kept as strings, upload and download speeds
 * as longs, a privacy gateway name and a throttle type.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class NetworkThrottling {

	@Id private ObjectId id;
	private String networkThrottlingName;
	private String startTime;
	private String endTime;
	private long uploadSpeed;
	private long downloadSpeed;
	private String privacyGatewayName;
	private String throttleType;
}
