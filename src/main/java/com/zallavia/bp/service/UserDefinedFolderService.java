/*
 * Declares the per-device folder lists a user keeps, keyed by device UUID and user name, plus the
 * BluSync portal backup policy of one device.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.UserDefinedFolderElement;

import java.util.List;

/**
 * Folders a user adds to (inclusion) or removes from (exclusion) the backup of one device.
 */
public interface UserDefinedFolderService {

	void saveUserDefinedFolders(int cloudId, String cloudName, UserDefinedFolderElement userDefinedFolderElement);

	/**
	 * Returns the inclusion list of one device and user.
	 */
	List<UserDefinedFolderElement> getAllUserDefinedInclusionFolders(int cloudId, String cloudName,
			String deviceUUID, String userName);

	/**
	 * A folder is identified by its path, device UUID, user name and type together.
	 */
	void deleteUserDefinedFolder(int cloudId, String cloudName, String folderPath, String deviceUUID,
			String userName, String folderType);

	/**
	 * This lookup is keyed by device UUID alone, with no user name.
	 */
	BluSyncPortalBackupPolicyElement getBluSyncPortalBackupPolicy(int cloudId, String cloudName, String deviceUUID);

	List<UserDefinedFolderElement> getAllUserDefinedFolders(int cloudId, String cloudName, String deviceUUID,
			String userName);
}
