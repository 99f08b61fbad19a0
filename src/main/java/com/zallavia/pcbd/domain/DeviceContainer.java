/*
 * Ties a device UUID to a BackupPolicy. The policy is a DBRef, while the device is given only as a
 * plain UUID string.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;

@Getter
@Setter
public class DeviceContainer {

	@Id private ObjectId id;
	private String deviceUUID;
	@DBRef private BackupPolicy backupPolicy;
}
