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
		if (scheduleNames == null) {
			return new ArrayList<>();
		}
		return cloudMongoTemplates.forCloud(cloudId)
				.find(new Query(Criteria.where("scheduleName").in(scheduleNames)), Schedule.class);
	}
}
