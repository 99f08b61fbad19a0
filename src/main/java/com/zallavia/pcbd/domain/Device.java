/*
 * One device, keyed by UUID, with its owner's user name, OS and device type, and client version.
 * The nested TYPE enum lists ONEDRIVE and OUTLOOK.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class Device {

	@Id private ObjectId id;
	private String deviceUUID;
	private String deviceName;
	private String userName;
	private String osType;
	private String deviceType;
	private String clientVersion;

	public enum TYPE {
		ONEDRIVE, OUTLOOK
	}
}
