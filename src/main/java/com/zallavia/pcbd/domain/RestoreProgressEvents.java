/*
 * Restore progress of one device, found by deviceUUID, with file counts for the whole restore and
 * for one folder. Lombok generates the accessors and Spring Data maps the @Id field.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class RestoreProgressEvents {

	@Id private ObjectId id;
	private String deviceUUID;
	private long totalsize;
	private long totalNoOfFilesForRestore;
	private long totalNoOfRestoreFilesForFolder;
	private long restoredFiles;
	private long restoredFilesForFolder;
	private long restoredPctForFolder;
	private long size;
	private String subject;
}
