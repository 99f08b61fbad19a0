/*
 * Describes one device: its UUID, name, owner, OS type and client version.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DeviceElement {

	private String deviceUUID;
	private String deviceName;
	private String userName;
	private String osType;
	private String clientVersion;
}
