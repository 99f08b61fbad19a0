/*
 * Carries one notification history record: batch, user, device, backup type, status, message and a
 * numeric start time.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NotificationHistoryElement {

	private String batchId;
	private String userName;
	private String deviceName;
	private String deviceUUID;
	private String backupType;
	private String status;
	private long startTime;
	private String message;
}
