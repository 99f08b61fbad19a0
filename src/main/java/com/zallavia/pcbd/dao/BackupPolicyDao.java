/*
 * Looks up, pages, saves and blocks policies in a cloud's own database, obtained on each call from
 * CloudMongoTemplates. Lookups by name use findOne, so the first match is returned and null means
 * there is none. Device resolution reads Device, DeviceBackupPolicyMapping and User documents in
 * turn. The OPWS methods treat that collection as holding at most one document.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupPolicyMapping;
import com.zallavia.pcbd.domain.OPWS;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Backup policies of a cloud, keyed by their exact name; also blocks sync and Office policies and
 * keeps the cloud's one OPWS document.
 */
@Repository
public class BackupPolicyDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public BackupPolicy getBackupPolicy(int cloudId, String cloudName, String policyName) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("policyName").is(policyName)),
				BackupPolicy.class);
	}

	/** Whether the client's copy, modified at lastModifiedTime, is the latest; null when no such policy. */
	public Boolean getBackupPolicy(int cloudId, String cloudName, String policyName, long lastModifiedTime) {
		// Example: a stored stamp of 500 gives true for a client at 500 or 600, and false for 400.
		BackupPolicy policy = getBackupPolicy(cloudId, cloudName, policyName);
		return policy == null ? null : policy.getLastModifiedTimestamp() <= lastModifiedTime;
	}

	public List<BackupPolicy> getAllBackupPolicies(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(BackupPolicy.class);
	}

	/**
	 * Same result as getAllBackupPolicies; both load every field of every policy.
	 */
	public List<BackupPolicy> loadAllBackupPolicies(int cloudId) {
		return getAllBackupPolicies(cloudId);
	}

	public List<BackupPolicy> loadLiteBackupPolicies(int cloudId) {
		Query query = new Query();
		// Only these fields, plus _id, which Mongo returns by default, are filled; the rest keep
		// their defaults.
		query.fields().include("policyName", "schedules", "inclusionFilter");
		return cloudMongoTemplates.forCloud(cloudId).find(query, BackupPolicy.class);
	}

	/** One page (zero-based index) of the cloud's backup policies by name. */
	public List<BackupPolicy> getAllBackupPoliciesByPagination(int cloudId, int pageNo) {
		// Page size comes from PCHelperConstant.getReportDisplayRecords(); with 20, page 2 skips
		// 40 and returns records 41 to 60.
		int size = PCHelperConstant.getReportDisplayRecords();
		// Negative pages clamp to 0, the long cast keeps the skip from overflowing int, and the id
		// tie-break keeps equal names in a stable order across pages.
		Query page = new Query().with(Sort.by("policyName", "id")).skip((long) Math.max(pageNo, 0) * size).limit(size);
		return cloudMongoTemplates.forCloud(cloudId).find(page, BackupPolicy.class);
	}

	public long loadAllBackupPoliciesCount(int cloudId) {
		// Counts all policies regardless of paging; together with the page size it gives the
		// number of pages.
		return cloudMongoTemplates.forCloud(cloudId).count(new Query(), BackupPolicy.class);
	}

	/** The policy mapped to the device, else the one named by the device's user; null when none. */
	public BackupPolicy getBackupPolicyForDevice(int cloudId, String cloudName, String deviceUUID) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		Device device = template.findOne(query(where("deviceUUID").is(deviceUUID)), Device.class);
		if (device == null) {
			return null;
		}
		// Mappings are scanned in memory, and the first whose device id equals this device's wins;
		// mappings without a device are skipped.
		for (DeviceBackupPolicyMapping mapping : template.findAll(DeviceBackupPolicyMapping.class)) {
			if (mapping.getDevice() != null && device.getId().equals(mapping.getDevice().getId())) {
				return mapping.getBackupPolicy();
			}
		}
		// With no mapping, falls back to the policy named on the device's user, or null when that
		// user is missing.
		User user = template.findOne(query(where("userName").is(device.getUserName())), User.class);
		return user == null ? null : getBackupPolicy(cloudId, cloudName, user.getPolicyName());
	}

	/** Policies whose inclusion or search inclusion filters hold the filter with this id. */
	public List<BackupPolicy> getBackupPolicyForFilterId(int cloudId, String cloudName, ObjectId filterId) {
		// filterId must not be null; null filter entries are skipped, and each policy is kept at
		// most once.
		return getAllBackupPolicies(cloudId).stream()
				.filter(p -> Stream.concat(p.getInclusionFilter().stream(), p.getSearchInclusionFilter().stream())
						.anyMatch(f -> f != null && filterId.equals(f.getId())))
				.collect(Collectors.toList());
	}

	public void saveBackupPolicy(int cloudId, String cloudName, BackupPolicy policy) {
		// save inserts, or replaces the stored policy with the same id.
		cloudMongoTemplates.forCloud(cloudId).save(policy);
	}

	/** Blocks the backup policy of that name when policyType is "backupPolicy", else the sync policy. */
	public void blockPolicy(int cloudId, String policyName, String policyType) {
		// Compared ignoring case; any other value, null included, blocks a SyncPolicy.
		block(cloudId, policyName, "backupPolicy".equalsIgnoreCase(policyType) ? BackupPolicy.class : SyncPolicy.class);
	}

	public void blockODBPolicy(int cloudId, String policyName) {
		block(cloudId, policyName, OfficeBackupPolicy.class);
	}

	private void block(int cloudId, String policyName, Class<?> type) {
		// updateFirst sets blocked on the first policy of that name only; nothing happens when
		// none matches.
		cloudMongoTemplates.forCloud(cloudId).updateFirst(query(where("policyName").is(policyName)),
				Update.update("blocked", true), type);
	}

	public List<OfficeBackupPolicy> getAllOfficePolicies(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(OfficeBackupPolicy.class);
	}

	/** Keeps one OPWS document per cloud: the new one replaces the previous. */
	public void saveOPWS(int cloudId, String cloudName, OPWS opws) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		// Removal runs before save, so the new document is the only one left.
		template.remove(new Query(), OPWS.class);
		template.save(opws);
	}

	public long getThreadSize(int cloudId, String cloudName) {
		OPWS opws = cloudMongoTemplates.forCloud(cloudId).findOne(new Query(), OPWS.class);
		// Returns 0 when the cloud has no OPWS document.
		return opws == null ? 0 : opws.getThreadSize();
	}
}
