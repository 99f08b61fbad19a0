/*
 * Holds one backup history row, tying a user and device to a batch along with its outcome, time
 * span, file count and size.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BackupHistoryElement {

	private String userName;
	private String deviceName;
	private String deviceUUID;
	private String batchId;
	private String backupType;
	private String status;
	private long startTime;
	private long endTime;
	private long noOfFiles;
	private long size;
}
