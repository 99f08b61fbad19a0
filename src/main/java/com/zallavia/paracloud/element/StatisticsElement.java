/*
 * Per-user, per-device statistics for one file type: file count and size.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StatisticsElement {

	private String userName;
	private String deviceName;
	private String fileType;
	private long noOfFiles;
	private long size;
}
