/*
 * Stores backup folders through BackupFoldersDao, one record per path, and converts between the
 * stored BackupFolders and the BackupFolderElement the portal uses. The two differ only in the
 * name of the OS field. Saving looks the path up first and writes only when nothing is found, so a
 * later save of a known path changes nothing.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.BackupFolderService;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.pcbd.dao.BackupFoldersDao;
import com.zallavia.pcbd.domain.BackupFolders;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BackupFolderServiceImpl implements BackupFolderService {

	@Resource
	private BackupFoldersDao backupFoldersDao;

	@Override
	public void saveBackupFolder(int cloudId, String cloudName, BackupFolderElement backupFolderElement) {
		// As when a policy is saved: a stored folder of the same path is reused whatever its OS.
		if (backupFoldersDao.getBackupFolders(cloudId, cloudName, backupFolderElement.getFolderPath()) == null) {
			// A new record takes only the path and the OS type from the element.
			BackupFolders folder = new BackupFolders();
			folder.setFolderPath(backupFolderElement.getFolderPath());
			folder.setOs(backupFolderElement.getOsType());
			backupFoldersDao.saveBackupFolders(cloudId, cloudName, folder);
		}
	}

	@Override
	public BackupFolderElement getBackupFolder(int cloudId, String cloudName, String folderPath) {
		BackupFolders folder = backupFoldersDao.getBackupFolders(cloudId, cloudName, folderPath);
		// An unknown path passes through as null rather than as an empty element.
		return folder == null ? null : getBackupFolderElement(folder);
	}

	@Override
	public List<BackupFolderElement> getAllBackupFolders(int cloudId, String cloudName) {
		// There is one element per stored folder, in the DAO's order.
		return backupFoldersDao.getAllBackupFolders(cloudId, cloudName).stream()
				.map(BackupFolderServiceImpl::getBackupFolderElement).collect(Collectors.toList());
	}

	private static BackupFolderElement getBackupFolderElement(BackupFolders folder) {
		BackupFolderElement element = new BackupFolderElement();
		element.setFolderPath(folder.getFolderPath());
		// The stored os field becomes the element's osType, the reverse of the mapping in
		// saveBackupFolder.
		element.setOsType(folder.getOs());
		return element;
	}
}
