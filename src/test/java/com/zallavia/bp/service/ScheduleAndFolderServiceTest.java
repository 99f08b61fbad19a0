/*
 * Tests the schedule and backup folder services against the cloud 1 store. The save helper goes
 * through the service, so every call writes an audit record, and audits() flattens each record
 * into one string for comparison. Schedules are updated by name and read singly, all together or
 * by names. Delete is refused while a backup or office policy holds the schedule. Folders keep the
 * first save for each path, and an event hub action records a folder save.
 */
package com.zallavia.bp.service;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.bluvault.udc.service.EventHubManagementService;
import com.zallavia.paracloud.element.BackupFolderElement;
import com.zallavia.paracloud.element.ScheduleElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.EventHubAction;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class ScheduleAndFolderServiceTest extends MongoTestBase {

	@Resource private ScheduleService scheduleService;
	@Resource private BackupFolderService backupFolderService;
	@Resource private EventHubManagementService eventHubManagementService;
	@Resource private SchedulesDao schedulesDao;
	@Resource private BackupPolicyDao backupPolicyDao;
	@Resource private OfficeBackupPolicyDao officeBackupPolicyDao;
	@Resource private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * Every schedule gets days 1 and 3 and user admin, so only the name and time vary between
	 * calls.
	 */
	private void save(String name, String time) {
		Schedule schedule = new Schedule();
		schedule.setScheduleName(name);
		schedule.setTime(time);
		schedule.setDayArray(List.of(1, 3));
		scheduleService.saveSchedule(1, "c", schedule, "admin");
	}

	/**
	 * Joins action, object, user, using-object and action type with single spaces, in stored
	 * order.
	 */
	private List<String> audits() {
		return cloudMongoTemplates.forCloud(1).findAll(AuditHistory.class).stream()
				.map(a -> a.getAction() + " " + a.getActionOnObject() + " " + a.getActionByUserName() + " "
						+ a.getActionUsingObject() + " " + a.getActionType())
				.collect(toList());
	}

	private static List<String> names(List<ScheduleElement> schedules) {
		return schedules.stream().map(ScheduleElement::getScheduleName).collect(toList());
	}

	@Test
	void scheduleSaveUpdatesByNameAndLoadsOneAllAndByNames() {
		save("daily", "10:00");
		// Saving daily again updates its time to 11:00 and audits it as modified, not created.
		save("daily", "11:00");
		save("weekly", "12:00");

		ScheduleElement daily = scheduleService.getSchedule(1, "c", "daily");
		assertEquals("11:00", daily.getTime());
		assertEquals(List.of(1, 3), daily.getDayArray());
		assertNull(scheduleService.getSchedule(1, "c", "unknown"));
		assertEquals(List.of("daily", "weekly"), names(scheduleService.getAllSchedules(1, "c")));
		assertEquals(List.of("weekly"), names(scheduleService.getAllSchedules(1, "c", List.of("weekly", "unknown"))));
		// an empty "schedules" header reaches the service as one empty name
		assertTrue(scheduleService.getAllSchedules(1, "c", List.of("")).isEmpty());
		assertEquals(List.of("created schedule daily admin Portal 0", "modified schedule daily admin Portal 0",
				"created schedule weekly admin Portal 0"), audits());
	}

	@Test
	void scheduleDeleteIsRefusedWhileABackupOrOfficePolicyUsesIt() {
		save("backup", "1:00");
		save("mail", "2:00");
		save("free", "3:00");
		BackupPolicy policy = new BackupPolicy();
		// Schedules saved under "c" are found here with an empty second argument and stored into
		// the policies through the DAOs.
		policy.getSchedules().add(schedulesDao.getSchedule(1, "", "backup"));
		backupPolicyDao.saveBackupPolicy(1, "", policy);
		OfficeBackupPolicy office = new OfficeBackupPolicy();
		office.getMailSchedules().add(schedulesDao.getSchedule(1, "", "mail"));
		officeBackupPolicyDao.saveOfficeBackupPolicy(1, office);

		// backup and mail are held by a backup and an office policy, so both deletes return false.
		// free is deleted once, and a second delete returns false because it is gone.
		assertFalse(scheduleService.deleteSchedule(1, "c", "backup", "admin"));
		assertFalse(scheduleService.deleteSchedule(1, "c", "mail", "admin"));
		assertTrue(scheduleService.deleteSchedule(1, "c", "free", "admin"));
		assertFalse(scheduleService.deleteSchedule(1, "c", "free", "admin"));
		assertEquals(List.of("backup", "mail"), names(scheduleService.getAllSchedules(1, "c")));
		// Only the successful delete is audited: three creates plus one delete make four records,
		// the delete last with type 17.
		assertEquals("deleted schedule free admin Portal 17", audits().get(3));
		assertEquals(4, audits().size());
	}

	private static BackupFolderElement folder(String path, String osType) {
		BackupFolderElement element = new BackupFolderElement();
		element.setFolderPath(path);
		element.setOsType(osType);
		return element;
	}

	@Test
	void folderSaveKeepsOneFolderPerPathAndRecordsTheAction() {
		backupFolderService.saveBackupFolder(1, "c", folder("C:\\Docs", "windows"));
		// The second save for the same path is not applied, so the lookup below still returns
		// windows.
		backupFolderService.saveBackupFolder(1, "c", folder("C:\\Docs", "mac"));
		BackupFolderElement users = folder("/Users", "mac");
		backupFolderService.saveBackupFolder(1, "c", users);
		// The event hub action copies the folder's path and OS type along with the user, under the
		// action "saved backup folder".
		eventHubManagementService.saveActionFromBackupFolder(1, "c", users, "admin");

		assertEquals("windows", backupFolderService.getBackupFolder(1, "c", "C:\\Docs").getOsType());
		assertNull(backupFolderService.getBackupFolder(1, "c", "/unknown"));
		// Folders come back in save order, and the repeated path is listed once.
		assertEquals(List.of("C:\\Docs", "/Users"), backupFolderService.getAllBackupFolders(1, "c").stream()
				.map(BackupFolderElement::getFolderPath).collect(toList()));
		EventHubAction action = cloudMongoTemplates.forCloud(1).findAll(EventHubAction.class).get(0);
		assertEquals("saved backup folder /Users mac admin",
				String.join(" ", action.getAction(), action.getFolderPath(), action.getOsType(), action.getUserName()));
	}
}
