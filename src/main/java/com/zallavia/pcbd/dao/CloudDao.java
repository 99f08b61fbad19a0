/*
 * Reads CloudCredentials from the cloud's own database, one lookup by identity.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.CloudCredentials;

import org.springframework.stereotype.Repository;

/**
 * Cloud credentials of a cloud, by identity.
 */
@Repository
public class CloudDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public CloudCredentials getCloudCredentials(int cloudId, String identity) {
		// Exact identity match; the first hit is returned, and null when there is none.
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("identity").is(identity)),
				CloudCredentials.class);
	}
}
