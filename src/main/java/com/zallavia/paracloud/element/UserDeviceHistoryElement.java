/*
 * One history row of an action on a user's device, with its timestamp as a long.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserDeviceHistoryElement {

	private String userName;
	private String deviceName;
	private String deviceUUID;
	private String action;
	private long timestamp;
}
