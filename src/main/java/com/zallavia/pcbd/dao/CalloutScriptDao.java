/*
 * Finds and saves CalloutScript documents in a cloud's database through CloudMongoTemplates.
 */
package com.zallavia.pcbd.dao;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.CalloutScript;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Callout scripts of a cloud, keyed by name and argument list.
 */
@Repository
public class CalloutScriptDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/** Null args match a script stored without args. */
	public CalloutScript getCalloutScript(int cloudId, String cloudName, String scriptName, List<String> args) {
		// Both fields must match; scriptArgs compares the whole list, so the same args in another
		// order give no match.
		Query query = new Query(Criteria.where("scriptName").is(scriptName).and("scriptArgs").is(args));
		return cloudMongoTemplates.forCloud(cloudId).findOne(query, CalloutScript.class);
	}

	public void saveCalloutScript(int cloudId, String cloudName, CalloutScript script) {
		// save upserts by id, so a script with an id replaces the stored one.
		cloudMongoTemplates.forCloud(cloudId).save(script);
	}
}
