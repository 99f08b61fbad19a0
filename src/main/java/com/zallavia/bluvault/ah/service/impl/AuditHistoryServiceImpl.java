/*
 * Builds one AuditHistory record from the arguments of an audited action and hands it to
 * AuditHistoryDao in a single call. Nothing is read back or checked first.
 */
package com.zallavia.bluvault.ah.service.impl;

import javax.annotation.Resource;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.domain.AuditHistory;

import org.springframework.stereotype.Service;

@Service
public class AuditHistoryServiceImpl implements AuditHistoryService {

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Override
	public void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnObject, String actionUsingObject, long timestamp, int actionType) {
		// Each call makes a new record, and its timestamp is the caller's value, not the server's
		// clock.
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnObject);
		audit.setActionUsingObject(actionUsingObject);
		audit.setTimestamp(timestamp);
		audit.setActionType(actionType);
		// The cloud is not set on the record here; cloudId and cloudName go to saveAudit beside
		// it.
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}
}
