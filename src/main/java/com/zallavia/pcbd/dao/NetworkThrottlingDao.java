/*
 * Stores and looks up network throttlings in a cloud's database: by name, by privacy gateway and
 * type, or by ObjectId, through two private helpers that wrap a Criteria in a Query. Deleting
 * reads every backup and sync policy of the cloud first, because those policies carry their
 * throttlings. It removes the record only when none of them still refers to its id.
 */
package com.zallavia.pcbd.dao;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcsd.domain.SyncPolicy;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Network throttlings of a cloud: named ones used by policies and those of a privacy gateway.
 */
@Repository
public class NetworkThrottlingDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public NetworkThrottling getNetworkThrottling(int cloudId, String cloudName, String name) {
		return findOne(cloudId, Criteria.where("networkThrottlingName").is(name));
	}

	public void saveNetworkThrottling(int cloudId, String cloudName, NetworkThrottling throttling) {
		cloudMongoTemplates.forCloud(cloudId).save(throttling);
	}

	public List<NetworkThrottling> getAllNetworkThrottling(int cloudId, String cloudName) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(NetworkThrottling.class);
	}

	/** The throttlings with one of these names, in stored order; names matching nothing are dropped. */
	public List<NetworkThrottling> getNetworkThrottlings(int cloudId, String cloudName, List<String> names) {
		if (names == null) {
			// A null list yields an empty list without a query. An empty list still queries, and
			// an in over no names matches nothing.
			return new ArrayList<>();
		}
		return find(cloudId, Criteria.where("networkThrottlingName").in(names));
	}

	public List<NetworkThrottling> getNetworkThrottlingsForPG(int cloudId, String cloudName, String pgName) {
		return find(cloudId, Criteria.where("privacyGatewayName").is(pgName));
	}

	public List<NetworkThrottling> getNetworkThrottlingsByType(int cloudId, String cloudName, String pgName,
			String type) {
		return find(cloudId, Criteria.where("privacyGatewayName").is(pgName).and("throttleType").is(type));
	}

	public NetworkThrottling getNetworkThrottle(int cloudId, String cloudName, String throttleId) {
		// new ObjectId throws IllegalArgumentException when throttleId is not a valid ObjectId hex
		// string.
		return findOne(cloudId, Criteria.where("_id").is(new ObjectId(throttleId)));
	}

	/** Deletes the throttling unless a backup or sync policy still uses it. */
	public void deleteThrottle(int cloudId, String cloudName, String throttleId) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		ObjectId id = new ObjectId(throttleId);
		List<NetworkThrottling> used = new ArrayList<>();
		// Gathers the throttlings embedded in every policy of both kinds; null entries are skipped
		// by the check below.
		template.findAll(BackupPolicy.class).forEach(policy -> used.addAll(policy.getNetworkThrottlings()));
		template.findAll(SyncPolicy.class).forEach(policy -> used.addAll(policy.getNetworkThrottlings()));
		// Matching is by id only. When a policy still uses the throttling the method returns
		// without any sign, so callers cannot tell a refused delete from a done one.
		if (used.stream().noneMatch(throttling -> throttling != null && id.equals(throttling.getId()))) {
			template.remove(new Query(Criteria.where("_id").is(id)), NetworkThrottling.class);
		}
	}

	private NetworkThrottling findOne(int cloudId, Criteria criteria) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(new Query(criteria), NetworkThrottling.class);
	}

	private List<NetworkThrottling> find(int cloudId, Criteria criteria) {
		return cloudMongoTemplates.forCloud(cloudId).find(new Query(criteria), NetworkThrottling.class);
	}
}
