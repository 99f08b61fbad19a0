/*
 * Links a Device to a BackupPolicy through two DBRefs, with the time of the last update. Both
 * referenced documents are loaded whenever a mapping is read.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;

@Getter
@Setter
public class DeviceBackupPolicyMapping {

	@Id private ObjectId id;
	@DBRef private BackupPolicy backupPolicy;
	@DBRef private Device device;
	private long lastUpdatedTimeStamp;
}
