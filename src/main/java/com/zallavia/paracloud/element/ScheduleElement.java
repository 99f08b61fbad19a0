/*
 * A named schedule: time and zone as strings, day numbers as a list, and a backup type.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ScheduleElement {

	private String scheduleName;
	private String time;
	private String timeZone;
	private List<Integer> dayArray;
	private String backupType;
}
