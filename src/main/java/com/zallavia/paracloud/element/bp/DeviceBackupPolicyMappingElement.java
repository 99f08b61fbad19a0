/*
 * Maps a device, by name and UUID, to a backup policy name.
 */
package com.zallavia.paracloud.element.bp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DeviceBackupPolicyMappingElement {

	private String deviceName;
	private String deviceUUID;
	private String policyName;
}
