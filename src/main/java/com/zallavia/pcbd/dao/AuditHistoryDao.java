/*
 * Writes AuditHistory documents into the cloud's own database through CloudMongoTemplates.
 */
package com.zallavia.pcbd.dao;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.AuditHistory;

import org.springframework.stereotype.Repository;

/**
 * Audit records of a cloud. Both forms append one record to the same collection.
 */
@Repository
public class AuditHistoryDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public void saveAudit(int cloudId, String cloudName, AuditHistory audit) {
		saveAuditHistory(cloudId, audit);
	}

	/**
	 * Uses insert, not save, so a document whose id is already stored fails instead of being
	 * overwritten.
	 */
	public void saveAuditHistory(int cloudId, AuditHistory audit) {
		cloudMongoTemplates.forCloud(cloudId).insert(audit);
	}
}
