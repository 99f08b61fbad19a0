/*
 * Holds one numbered attempt of a backup batch, with its status and time span.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BackupAttemptElement {

	private String batchId;
	private int attemptNo;
	private String status;
	private long startTime;
	private long endTime;
}
