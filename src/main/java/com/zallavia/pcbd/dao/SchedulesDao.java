/*
 * Reads and writes Schedule documents in the Mongo database of one cloud. Every method first
 * resolves that cloud's MongoTemplate by cloudId through the shared CloudMongoTemplates bean, then
 * runs a single find, save or remove on it. The cloudName parameters are accepted but never read,
 * so only cloudId picks the database. Lookups by one name share the scheduleName equality built in
 * byName.
 */
package com.zallavia.pcbd.dao;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.Schedule;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Backup schedules of a cloud, keyed by schedule name.
 */
@Repository
public class SchedulesDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/** The schedules with one of these names, in stored order; names matching nothing are dropped. */
	public List<Schedule> getSchedules(int cloudId, String cloudName, List<String> scheduleNames) {
		// A null list returns a new, mutable empty list without touching the database. An empty
		// list still queries, and its $in of nothing matches no document.
		if (scheduleNames == null) {
			return new ArrayList<>();
		}
		return cloudMongoTemplates.forCloud(cloudId)
				.find(new Query(Criteria.where("scheduleName").in(scheduleNames)), Schedule.class);
	}

	/** null when no schedule has that name. */
	public Schedule getSchedule(int cloudId, String cloudName, String scheduleName) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(byName(scheduleName), Schedule.class);
	}

	public List<Schedule> getAllSchedules(int cloudId, String cloudName) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(Schedule.class);
	}

	/** Inserts a schedule without an id, replaces the stored one of its id. */
	public void saveSchedule(int cloudId, String cloudName, Schedule schedule) {
		cloudMongoTemplates.forCloud(cloudId).save(schedule);
	}

	/** Whether a schedule of that name was removed. */
	public boolean deleteSchedule(int cloudId, String cloudName, String scheduleName) {
		// getDeletedCount counts every removed match, so several schedules sharing one name are
		// all removed and the result is still true.
		return cloudMongoTemplates.forCloud(cloudId).remove(byName(scheduleName), Schedule.class).getDeletedCount() > 0;
	}

	private static Query byName(String scheduleName) {
		return new Query(Criteria.where("scheduleName").is(scheduleName));
	}
}
