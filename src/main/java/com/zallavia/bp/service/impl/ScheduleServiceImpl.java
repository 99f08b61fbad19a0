/*
 * Saves, reads and deletes a cloud's named schedules through SchedulesDao, and writes an audit
 * record with the user's name for each save and delete. A save looks the name up first, so the
 * same call both creates and updates. A delete first gathers the schedules of every backup and
 * Office policy of the cloud, and refuses while any of them has the same name. Reads turn stored
 * schedules into ScheduleElement objects by copying matching bean properties.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bp.service.ScheduleService;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.ScheduleElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.Schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ScheduleServiceImpl implements ScheduleService {

	/** Audit records of saved schedules carry no action type, as those of throttlings. */
	private static final int NO_ACTION_TYPE = 0;

	@Resource
	private SchedulesDao schedulesDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;

	@Resource
	private AuditHistoryService auditHistoryService;

	@Override
	public void saveSchedule(int cloudId, String cloudName, Schedule schedule, String userName) {
		// The lookup is by name within the cloud; a null result means the call creates a new
		// schedule.
		Schedule existing = schedulesDao.getSchedule(cloudId, cloudName, schedule.getScheduleName());
		String action = "created schedule";
		if (existing != null) {
			// The stored id is kept, so the policies that refer to the schedule see the new values.
			schedule.setId(existing.getId());
			action = "modified schedule";
		}
		// The save runs after the id is copied, so a name that already exists is written with its
		// stored id.
		schedulesDao.saveSchedule(cloudId, cloudName, schedule);
		// The audit record is written only after the save returns, stamped with the current epoch
		// milliseconds.
		auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, action, userName, schedule.getScheduleName(),
				"Portal", System.currentTimeMillis(), NO_ACTION_TYPE);
	}

	@Override
	public ScheduleElement getSchedule(int cloudId, String cloudName, String scheduleName) {
		Schedule schedule = schedulesDao.getSchedule(cloudId, cloudName, scheduleName);
		// An unknown name gives null rather than an empty element.
		return schedule == null ? null : getScheduleElement(schedule);
	}

	@Override
	public boolean deleteSchedule(int cloudId, String cloudName, String scheduleName, String userName) {
		// A schedule deleted elsewhere reads back as a null entry of a policy's list.
		List<Schedule> used = new ArrayList<>();
		// Policies are listed by cloud id alone, while schedules are also keyed by cloud name.
		for (BackupPolicy policy : backupPolicyDao.getAllBackupPolicies(cloudId)) {
			used.addAll(policy.getSchedules());
		}
		for (OfficeBackupPolicy policy : backupPolicyDao.getAllOfficePolicies(cloudId)) {
			used.addAll(policy.getOdSchedules());
			used.addAll(policy.getMailSchedules());
		}
		// The || short-circuits, so a schedule still named in a policy never reaches the DAO
		// delete. For example, if one policy lists "Nightly", deleting "Nightly" returns false and
		// writes no audit record. A false result from the DAO also returns false without an audit
		// record.
		if (used.stream().anyMatch(schedule -> schedule != null && scheduleName.equals(schedule.getScheduleName()))
				|| !schedulesDao.deleteSchedule(cloudId, cloudName, scheduleName)) {
			return false;
		}
		auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "deleted schedule", userName, scheduleName,
				"Portal", System.currentTimeMillis(), PCActionTypes.DELETED_SCHEDULE.getActionTypeValue());
		return true;
	}

	@Override
	public List<ScheduleElement> getAllSchedules(int cloudId, String cloudName) {
		return getScheduleElements(schedulesDao.getAllSchedules(cloudId, cloudName));
	}

	@Override
	public List<ScheduleElement> getAllSchedules(int cloudId, String cloudName, List<String> scheduleNames) {
		return getScheduleElements(schedulesDao.getSchedules(cloudId, cloudName, scheduleNames));
	}

	private List<ScheduleElement> getScheduleElements(List<Schedule> schedules) {
		// The elements keep the order of the DAO's list.
		return schedules.stream().map(ScheduleServiceImpl::getScheduleElement).collect(Collectors.toList());
	}

	private static ScheduleElement getScheduleElement(Schedule schedule) {
		ScheduleElement element = new ScheduleElement();
		// Only properties whose names and types match are copied; the rest of the element keeps
		// its defaults.
		BeanUtils.copyProperties(schedule, element);
		return element;
	}
}
