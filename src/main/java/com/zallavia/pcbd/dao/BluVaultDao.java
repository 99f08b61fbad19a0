/*
 * Keeps BluVault documents in a cloud's database and uses the bluVaultName existence check to
 * decide whether a save writes anything.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.BluVault;

import org.springframework.stereotype.Repository;

/**
 * BluVaults of a cloud, one per bluVaultName.
 */
@Repository
public class BluVaultDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * Upsert by bluVaultName. The caller passes a new object holding only the name, so a stored vault
	 * of that name is kept as it is (with its componentsProperties) and only a new name is inserted.
	 */
	public void saveBluVault(int cloudId, String cloudName, BluVault bluVault) {
		// A name already present makes the call return without writing or reporting anything.
		if (!isBluVaultNameExist(cloudId, bluVault.getBluVaultName())) {
			cloudMongoTemplates.forCloud(cloudId).insert(bluVault);
		}
	}

	/** The id is the ObjectId's hex string; the mapping turns it into the ObjectId. */
	public void deleteBluVault(int cloudId, String cloudName, String id) {
		cloudMongoTemplates.forCloud(cloudId).remove(query(where("_id").is(id)), BluVault.class);
	}

	public List<BluVault> getAllBluVaults(int cloudId, String cloudName) {
		// Returns every vault of the cloud, unsorted.
		return cloudMongoTemplates.forCloud(cloudId).findAll(BluVault.class);
	}

	public boolean isBluVaultNameExist(int cloudId, String bluVaultName) {
		// exists matches the name exactly and stops at the first document found.
		return cloudMongoTemplates.forCloud(cloudId).exists(query(where("bluVaultName").is(bluVaultName)),
				BluVault.class);
	}
}
