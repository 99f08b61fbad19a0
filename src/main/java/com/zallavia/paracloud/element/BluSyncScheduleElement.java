/*
 * Holds one named schedule: its time, time zone, backup type and a list of day entries.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BluSyncScheduleElement {

	private String scheduleName;
	private String time;
	private String timeZone;
	private String backupType;
	private List<ScheduleDaysArrayElement> dayArray;
}
