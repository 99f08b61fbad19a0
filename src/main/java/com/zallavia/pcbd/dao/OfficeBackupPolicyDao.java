/*
 * Reads and writes a cloud's Office backup policies: a single lookup by exact policyName, save by
 * id, the whole list, and a sorted page with a count for paging.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Office (OneDrive and mail) backup policies of a cloud, keyed by their exact name.
 */
@Repository
public class OfficeBackupPolicyDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public OfficeBackupPolicy getOfficeBackupPolicy(int cloudId, String policyName) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("policyName").is(policyName)),
				OfficeBackupPolicy.class);
	}

	public void saveOfficeBackupPolicy(int cloudId, OfficeBackupPolicy policy) {
		cloudMongoTemplates.forCloud(cloudId).save(policy);
	}

	public List<OfficeBackupPolicy> loadAllOneDriveBackupPolicies(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(OfficeBackupPolicy.class);
	}

	/** One page (zero-based index) of the cloud's Office policies by name. */
	public List<OfficeBackupPolicy> getAllOfficePoliciesWithPagination(int cloudId, int pageNu) {
		int size = PCHelperConstant.getReportDisplayRecords();
		// Sorting by name then id keeps pages stable when names repeat. A negative page becomes
		// zero, and the long cast stops the offset overflowing int. With 20 records a page, page 2
		// skips 40 and returns records 41 to 60.
		Query page = new Query().with(Sort.by("policyName", "id")).skip((long) Math.max(pageNu, 0) * size).limit(size);
		return cloudMongoTemplates.forCloud(cloudId).find(page, OfficeBackupPolicy.class);
	}

	public long getOfficeBkpPoliciesCount(int cloudId) {
		// Counts every policy, the total that the pages divide.
		return cloudMongoTemplates.forCloud(cloudId).count(new Query(), OfficeBackupPolicy.class);
	}
}
