/*
 * Reads, inserts and prunes BackupFolders documents in a cloud's database. Pruning takes a list of
 * candidate folder ids and gathers every folder id still referenced by any BackupPolicy or
 * OfficeBackupPolicy. It then removes only the candidates outside that set.
 */
package com.zallavia.pcbd.dao;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Backup folder records of a cloud, one per path, shared by every backup and Office policy that uses it.
 */
@Repository
public class BackupFoldersDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * Returns the first record whose folderPath equals the path exactly, or null when there is
	 * none.
	 */
	public BackupFolders getBackupFolders(int cloudId, String cloudName, String folderPath) {
		return cloudMongoTemplates.forCloud(cloudId)
				.findOne(new Query(Criteria.where("folderPath").is(folderPath)), BackupFolders.class);
	}

	public List<BackupFolders> getAllBackupFolders(int cloudId, String cloudName) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(BackupFolders.class);
	}

	/**
	 * insert fails on an id that is already stored, so the folder passed must be new.
	 */
	public void saveBackupFolders(int cloudId, String cloudName, BackupFolders folder) {
		cloudMongoTemplates.forCloud(cloudId).insert(folder);
	}

	/**
	 * Deletes the given folders that no backup or Office policy refers to any more: the ids are every
	 * folder a policy referred to before an edit, so some may still be in use.
	 */
	public void deleteBackupFoldersForPolicyId(int cloudId, String cloudName, List<ObjectId> folderIds) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		Set<ObjectId> referenced = new HashSet<>();
		Query backupQuery = new Query();
		// The projection loads only the folder lists, not the rest of each policy.
		backupQuery.fields().include("backupFolders");
		for (BackupPolicy policy : template.find(backupQuery, BackupPolicy.class)) {
			addIds(referenced, policy.getBackupFolders());
		}
		Query officeQuery = new Query();
		officeQuery.fields().include("odBackupFolders").include("mailBackupFolders");
		for (OfficeBackupPolicy policy : template.find(officeQuery, OfficeBackupPolicy.class)) {
			addIds(referenced, policy.getOdBackupFolders());
			addIds(referenced, policy.getMailBackupFolders());
		}
		// folderIds must not be null. Example: ids a and b are passed and a is still in an Office
		// policy's mail folders, so only b is removed.
		List<ObjectId> unused = folderIds.stream().filter(id -> !referenced.contains(id)).collect(Collectors.toList());
		// Skips the remove call entirely when every candidate is still in use or the list is
		// empty.
		if (!unused.isEmpty()) {
			template.remove(new Query(Criteria.where("_id").in(unused)), BackupFolders.class);
		}
	}

	/**
	 * Null lists and null entries are skipped, so a policy without folders adds nothing.
	 */
	private static void addIds(Set<ObjectId> ids, List<BackupFolders> folders) {
		if (folders != null) {
			folders.stream().filter(folder -> folder != null).forEach(folder -> ids.add(folder.getId()));
		}
	}
}
