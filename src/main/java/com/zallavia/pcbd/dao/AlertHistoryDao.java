/*
 * Builds one Mongo query from optional filters and runs it against the cloud's own database,
 * obtained from CloudMongoTemplates. The matching documents in the alertHistory collection are
 * read back as AlertHistoryElement objects.
 */
package com.zallavia.pcbd.dao;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.AlertHistoryElement;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Alert records of a cloud's endpoints (written by the endpoint side; the portal reads them).
 */
@Repository
public class AlertHistoryDao {

	/** The collection of the alert records. */
	public static final String ALERT_HISTORY = "alertHistory";

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * Newest first. An empty user or device name and a null bound leave that filter out; the
	 * timestamps are from (inclusive) and to (exclusive), in epoch milliseconds.
	 */
	public List<AlertHistoryElement> getAlertHistory(int cloudId, String userName, String deviceName, Long from,
			Long to) {
		// Starts empty, so with no filters the query matches every alert in the collection.
		Criteria criteria = new Criteria();
		if (StringUtils.isNotEmpty(userName)) {
			criteria.and("userName").is(userName);
		}
		if (StringUtils.isNotEmpty(deviceName)) {
			criteria.and("deviceName").is(deviceName);
		}
		// Both bounds go on one timestamp criteria because Spring rejects the same key added
		// twice; from 1000 and to 2000 give $gte 1000 and $lt 2000 on timestamp.
		if (from != null || to != null) {
			Criteria timestamp = criteria.and("timestamp");
			if (from != null) {
				timestamp.gte(from);
			}
			if (to != null) {
				timestamp.lt(to);
			}
		}
		// No limit is set, so every match comes back.
		Query query = new Query(criteria).with(Sort.by(Sort.Direction.DESC, "timestamp"));
		return cloudMongoTemplates.forCloud(cloudId).find(query, AlertHistoryElement.class, ALERT_HISTORY);
	}
}
