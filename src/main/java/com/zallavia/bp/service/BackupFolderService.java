/*
 * Declares storage of a cloud's backup folders, keyed by folder path, with reads of one folder or
 * of all of them.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BackupFolderElement;

import java.util.List;

/**
 * Backup folder records of a cloud, one per path.
 */
public interface BackupFolderService {

	/** Adds a folder of a new path; a stored folder of that path is kept as it is. */
	void saveBackupFolder(int cloudId, String cloudName, BackupFolderElement backupFolderElement);

	/** null when no folder has that path. */
	BackupFolderElement getBackupFolder(int cloudId, String cloudName, String folderPath);

	/**
	 * Returns every folder of the cloud, as elements.
	 */
	List<BackupFolderElement> getAllBackupFolders(int cloudId, String cloudName);
}
