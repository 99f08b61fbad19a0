/*
 * Declares a cloud's schedule store: save by name, read one, several or all as elements, and
 * delete with the acting user.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.ScheduleElement;
import com.zallavia.pcbd.domain.Schedule;

import java.util.List;

/**
 * Backup schedules of a cloud, keyed by schedule name.
 */
public interface ScheduleService {

	/** Creates the schedule, or updates the stored one of the same name. */
	void saveSchedule(int cloudId, String cloudName, Schedule schedule, String userName);

	/** null when no schedule has that name. */
	ScheduleElement getSchedule(int cloudId, String cloudName, String scheduleName);

	/** false, and nothing is deleted, while a backup or Office policy uses the schedule; false too when there is none. */
	boolean deleteSchedule(int cloudId, String cloudName, String scheduleName, String userName);

	/**
	 * Returns every schedule of the cloud, as elements.
	 */
	List<ScheduleElement> getAllSchedules(int cloudId, String cloudName);

	/** The schedules of these names; names matching nothing are left out. */
	List<ScheduleElement> getAllSchedules(int cloudId, String cloudName, List<String> scheduleNames);
}
