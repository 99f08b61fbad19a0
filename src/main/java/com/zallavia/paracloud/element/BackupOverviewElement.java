/*
 * Holds one overview row for a user's device: the last backup's status and time, the file count
 * and the size, with Lombok accessors.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BackupOverviewElement {

	private String overviewJobTime;
	private String userName;
	private String deviceName;
	private String deviceUUID;
	private String backupType;
	private String lastBackupStatus;
	private long lastBackupTime;
	private long noOfFiles;
	private long size;
}
