/*
 * Appends EventHubAction records to the cloud's own database.
 */
package com.zallavia.pcbd.dao;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.EventHubAction;

import org.springframework.stereotype.Repository;

/**
 * The actions taken through the portal that the endpoints are told of, one record per action.
 */
@Repository
public class EventHubDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public void saveAction(int cloudId, EventHubAction action) {
		// insert never replaces: an action whose id is already stored fails.
		cloudMongoTemplates.forCloud(cloudId).insert(action);
	}
}
