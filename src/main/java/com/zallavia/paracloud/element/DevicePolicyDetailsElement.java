/*
 * Ties a user's device to a policy name and to the time the device was last heard from.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DevicePolicyDetailsElement {

	private String userName;
	private String deviceName;
	private String deviceUUID;
	private String policyName;
	private long lastHeardTime;
}
