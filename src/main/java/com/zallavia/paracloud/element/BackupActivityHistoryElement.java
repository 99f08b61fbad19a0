/*
 * Holds one backup batch's status, time span, file count and size, with Lombok accessors.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BackupActivityHistoryElement {

	private String batchId;
	private String status;
	private long startTime;
	private long endTime;
	private long noOfFiles;
	private long size;
}
