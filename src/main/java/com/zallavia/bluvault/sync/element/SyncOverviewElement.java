/*
 * A Lombok bean for one sync overview row: user, file, start time, size, and counts of files and
 * users.
 */
package com.zallavia.bluvault.sync.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SyncOverviewElement {

	private String userName;
	private String fileName;
	private long startTime;
	private long size;
	private long noOfFiles;
	private long noOfUsers;
}
