package com.zallavia.bluvault.backup.service;

import java.util.List;

import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.StatisticsElement;

/**
 * Backup runs of a device, the attempts within a run and the statistics of the backed-up data.
 * cloudName is never used.
 */
public interface BackupService {

	/** Page pageNo of the device's backup runs (of the user, when one is given), latest first. */
	List<BackupActivityHistoryElement> getAllBackupBatchForDeviceWthPagination(int cloudId, String cloudName,
			String userName, String deviceUUID, int pageNo);

	/** The attempts of one backup run, in order. */
	List<BackupAttemptElement> getBackupAttemps(int cloudId, String batchId);

	/** Statistics of the user or device given (every one when empty). */
	List<StatisticsElement> getStatistics(int cloudId, String cloudName, String userName, String deviceName);
}
