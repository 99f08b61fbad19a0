/*
 * Every method works on the MongoTemplate that cloudMongoTemplates.forCloud(cloudId) gives for the
 * cloud and reads or writes SyncPolicy documents. Only the filter-id search does its matching in
 * memory.
 */
package com.zallavia.pcsd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcsd.domain.SyncPolicy;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Sync policies of a cloud, keyed by their exact name.
 */
@Repository
public class SyncPolicyDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public SyncPolicy getSyncPolicy(int cloudId, String cloudName, String policyName) {
		// findOne gives the first match, or null when no policy has that name.
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("policyName").is(policyName)),
				SyncPolicy.class);
	}

	public void saveSyncPolicy(int cloudId, String cloudName, SyncPolicy policy) {
		// MongoTemplate.save inserts a policy without an id and replaces the stored one that has
		// the same id.
		cloudMongoTemplates.forCloud(cloudId).save(policy);
	}

	public List<SyncPolicy> getAllSyncPolicy(int cloudId, String cloudName) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(SyncPolicy.class);
	}

	/** One page (zero-based index) of the cloud's sync policies by name. */
	public List<SyncPolicy> getAllSyncPoliciesWithPagination(int cloudId, int pagNum) {
		int size = PCHelperConstant.getReportDisplayRecords();
		// Sorting by policyName and then id keeps the page order fixed when names repeat, and a
		// negative pagNum counts as 0. With 10 records a page, pagNum 2 skips 20 and returns
		// records 21 to 30.
		Query page = new Query().with(Sort.by("policyName", "id")).skip((long) Math.max(pagNum, 0) * size).limit(size);
		return cloudMongoTemplates.forCloud(cloudId).find(page, SyncPolicy.class);
	}

	public long getSyncPoliciesCount(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId).count(new Query(), SyncPolicy.class);
	}

	/** Policies whose inclusion or search inclusion filters hold the filter with this id. */
	public List<SyncPolicy> getSyncPolicyForFilterId(int cloudId, String cloudName, ObjectId filterId) {
		// Loads every policy of the cloud and matches in memory. filterId must not be null, and
		// null entries in either list are skipped.
		return getAllSyncPolicy(cloudId, cloudName).stream()
				.filter(p -> Stream.concat(p.getInclusionFilter().stream(), p.getSearchInclusionFilter().stream())
						.anyMatch(f -> f != null && filterId.equals(f.getId())))
				.collect(Collectors.toList());
	}
}
