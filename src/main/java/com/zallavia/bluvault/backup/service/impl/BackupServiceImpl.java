/*
 * Answers the backup report queries by packing the filters into a ReportQueryElement and passing
 * it, with the cloud id, to ReportDao. Each method is one DAO call, and its result is returned as
 * it is.
 */
package com.zallavia.bluvault.backup.service.impl;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.bluvault.backup.service.BackupService;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.StatisticsElement;
import com.zallavia.pcbd.dao.ReportDao;
import com.zallavia.pcbd.domain.ReportQueryElement;

import org.springframework.stereotype.Service;

@Service
public class BackupServiceImpl implements BackupService {

	@Resource
	private ReportDao reportDao;

	@Override
	public List<BackupActivityHistoryElement> getAllBackupBatchForDeviceWthPagination(int cloudId, String cloudName,
			String userName, String deviceUUID, int pageNo) {
		// Only the user name and device UUID are set; every other filter keeps the value a new
		// ReportQueryElement starts with.
		ReportQueryElement query = new ReportQueryElement();
		query.setUserName(userName);
		query.setDeviceUUID(deviceUUID);
		// pageNo reaches the DAO untouched, and the DAO decides how many runs a page holds.
		return reportDao.getBackupActivity(cloudId, query, pageNo);
	}

	@Override
	public List<BackupAttemptElement> getBackupAttemps(int cloudId, String batchId) {
		return reportDao.getBackupAttempts(cloudId, batchId);
	}

	@Override
	public List<StatisticsElement> getStatistics(int cloudId, String cloudName, String userName, String deviceName) {
		ReportQueryElement query = new ReportQueryElement();
		query.setUserName(userName);
		// Statistics filter by device name, whereas backup runs filter by device UUID.
		query.setDeviceName(deviceName);
		return reportDao.getStatistics(cloudId, query);
	}
}
