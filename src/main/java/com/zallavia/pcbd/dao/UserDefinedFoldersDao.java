/*
 * Stores and looks up UserDefinedFolders in the database of one cloud, always filtering on device
 * UUID, user name and folder type together through of. The two getters differ only in the
 * FOLDER_TYPE constant they pass, INCLUSION or EXCLUSION, in its toString form. That string must
 * equal what is stored in folderType for a folder to be found. cloudName is never read.
 */
package com.zallavia.pcbd.dao;

import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.UserDefinedFolders;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Folders a user adds to (inclusion) or removes from (exclusion) the backup of one device.
 */
@Repository
public class UserDefinedFoldersDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public List<UserDefinedFolders> getAllUserDefinedInclusionFolders(int cloudId, String cloudName, String deviceUUID,
			String userName) {
		return getFolders(cloudId, deviceUUID, userName, PCHelperConstant.FOLDER_TYPE.INCLUSION.toString());
	}

	public List<UserDefinedFolders> getAllUserDefinedExclusionFolders(int cloudId, String cloudName, String deviceUUID,
			String userName) {
		return getFolders(cloudId, deviceUUID, userName, PCHelperConstant.FOLDER_TYPE.EXCLUSION.toString());
	}

	public void saveUserDefinedFolders(int cloudId, String cloudName, UserDefinedFolders folder) {
		// insert never replaces a stored document, unlike save, so a folder whose id is already
		// stored makes the call fail.
		cloudMongoTemplates.forCloud(cloudId).insert(folder);
	}

	/** The path is compared ignoring case: stored paths are lower-cased, the one given is not. */
	public void deleteUserDefinedFolder(int cloudId, String cloudName, String folderPath, String deviceUUID,
			String userName, String folderType) {
		// Pattern.quote keeps backslashes and dots in paths literal. With the anchors and the i
		// flag, the regex becomes a whole-path equality that ignores case. Every matching document
		// is removed, not only the first.
		Query query = new Query(of(deviceUUID, userName, folderType)
				.and("folderPath").regex("^" + Pattern.quote(folderPath) + "$", "i"));
		cloudMongoTemplates.forCloud(cloudId).remove(query, UserDefinedFolders.class);
	}

	private List<UserDefinedFolders> getFolders(int cloudId, String deviceUUID, String userName, String folderType) {
		return cloudMongoTemplates.forCloud(cloudId).find(new Query(of(deviceUUID, userName, folderType)),
				UserDefinedFolders.class);
	}

	private static Criteria of(String deviceUUID, String userName, String folderType) {
		// A null argument matches documents where that field is null or missing, as Mongo treats
		// equality with null.
		return Criteria.where("deviceUUID").is(deviceUUID).and("userName").is(userName).and("folderType").is(folderType);
	}
}
