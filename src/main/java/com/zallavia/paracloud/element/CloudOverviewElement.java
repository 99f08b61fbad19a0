/*
 * Holds a cloud's summary figures: the validity date and allowed user counts as text, counts of
 * protected users and devices, backup outcomes and storage used.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CloudOverviewElement {

	private String cloudValidityUntil;
	private String noOfBackupUsersAllowed;
	private String noOfOdbBackupUsersAllowed;
	private long noOfUsersProtected;
	private long noOfDevicesProtected;
	private long noOfSuccessfulBackups;
	private long noOfFailedBackups;
	private long storageUsed;
}
