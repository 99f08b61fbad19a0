/*
 * Declares the saving of one portal action on a backup folder, together with the acting user's
 * name.
 */
package com.zallavia.bluvault.udc.service;

import com.zallavia.paracloud.element.BackupFolderElement;

/**
 * Records the actions taken through the portal that the endpoints are told of.
 */
public interface EventHubManagementService {

	void saveActionFromBackupFolder(int cloudId, String cloudName, BackupFolderElement backupFolderElement,
			String userName);
}
