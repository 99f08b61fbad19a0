/*
 * Lists and updates the Mongo properties records kept in a cloud's own database.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.MongoProperties;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

/**
 * Mongo properties records of a cloud.
 */
@Repository
public class MongoPropertiesDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public List<MongoProperties> getAllMongoProperties(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(MongoProperties.class);
	}

	/** Replaces the stored record with the same id. Without an id (a bad id from the caller) nothing happens. */
	public void updateMongoProperties(int cloudId, MongoProperties props) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		// The existence check keeps save from inserting. save alone would add a new record for an
		// id that is not stored, whereas this method only changes records that already exist.
		if (props.getId() != null && template.exists(query(where("_id").is(props.getId())), MongoProperties.class)) {
			template.save(props);
		}
	}
}
