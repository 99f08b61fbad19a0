/*
 * Reports the restore progress of a device, overall and for the current folder: totals, restored
 * counts, percentages, size, and a preformatted total size string.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RestoreProgressEventsElement {

	private String deviceUUID;
	private long totalNoOfFilesForRestore;
	private long totalNoOfRestoreFilesForFolder;
	private long restoredFiles;
	private long restoredFilesForFolder;
	private long restoredPctForFolder;
	private long size;
	private String subject;
	private long totalRestorePct;
	private String currentFolderPath;
	private String totalsizeInFormat;
}
