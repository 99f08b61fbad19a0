/*
 * For one device and user, the backup and ODB policy names in force and the time the device was
 * last heard from.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class DeviceBackupOverView {

	@Id private ObjectId id;
	private String deviceUUID;
	private String userName;
	private String policyName;
	private String odbPolicyName;
	private long lastHeardTime;
}
