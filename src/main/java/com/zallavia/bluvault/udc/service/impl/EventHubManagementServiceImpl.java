/*
 * Records one portal action for a saved backup folder. It builds a new EventHubAction with a fixed
 * label, the folder's path and OS type, the user and the server's time, and stores it through
 * EventHubDao.
 */
package com.zallavia.bluvault.udc.service.impl;

import com.zallavia.bluvault.udc.service.EventHubManagementService;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.domain.EventHubAction;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class EventHubManagementServiceImpl implements EventHubManagementService {

	@Resource
	private EventHubDao eventHubDao;

	@Override
	public void saveActionFromBackupFolder(int cloudId, String cloudName, BackupFolderElement backupFolderElement,
			String userName) {
		EventHubAction action = new EventHubAction();
		// The label is the same on every call; which folder the action concerns is carried only by
		// the path and OS type.
		action.setAction("saved backup folder");
		action.setFolderPath(backupFolderElement.getFolderPath());
		action.setOsType(backupFolderElement.getOsType());
		action.setUserName(userName);
		action.setTimestamp(System.currentTimeMillis());
		eventHubDao.saveAction(cloudId, action);
	}
}
