/*
 * Holds one user device's backup totals for one day: the file count and the size.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DailyUserBackupOverViewElement {

	private String userName;
	private String deviceName;
	private long backupDate;
	private long noOfFiles;
	private long size;
}
