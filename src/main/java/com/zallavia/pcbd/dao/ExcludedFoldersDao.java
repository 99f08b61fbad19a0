/*
 * Reads and writes two kinds of folder record in one cloud's database, each looked up by its exact
 * folderPath: excluded folders and the exceptions to those exclusions. Every method first resolves
 * the cloud's MongoTemplate through CloudMongoTemplates, so records of different clouds never mix.
 */
package com.zallavia.pcbd.dao;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.ExceptionsToExclusionsFolders;
import com.zallavia.pcbd.domain.ExcludedFolders;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Excluded folders of a cloud and the exceptions to those exclusions, one record per exact path.
 */
@Repository
public class ExcludedFoldersDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public ExcludedFolders getExcludedFoldersByPath(int cloudId, String folderPath) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(byPath(folderPath), ExcludedFolders.class);
	}

	public void saveExcludedFolders(int cloudId, ExcludedFolders folder) {
		// insert always adds a new document; it does not replace a stored record of the same path.
		cloudMongoTemplates.forCloud(cloudId).insert(folder);
	}

	public ExceptionsToExclusionsFolders getExceptionsToExclusions(int cloudId, String folderPath) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(byPath(folderPath), ExceptionsToExclusionsFolders.class);
	}

	public void saveExceptionsToExclusionsFolders(int cloudId, ExceptionsToExclusionsFolders folder) {
		cloudMongoTemplates.forCloud(cloudId).insert(folder);
	}

	/**
	 * Exact, case-sensitive equality on folderPath, shared by both lookups. They return null when
	 * no record matches and the first found when several do.
	 */
	private static Query byPath(String folderPath) {
		return new Query(Criteria.where("folderPath").is(folderPath));
	}
}
