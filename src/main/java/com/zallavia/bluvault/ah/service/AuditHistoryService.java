/*
 * Declares the one write of audit records: a user's action on an object, with its cloud, time and
 * type.
 */
package com.zallavia.bluvault.ah.service;

/**
 * Writes the audit records of actions taken through the controllers.
 */
public interface AuditHistoryService {

	void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnObject, String actionUsingObject, long timestamp, int actionType);
}
