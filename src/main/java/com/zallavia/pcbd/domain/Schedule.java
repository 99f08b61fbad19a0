/*
 * A named schedule with a time string, a time zone, a list of day numbers and a backup type;
 * dayArray starts empty, not null.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class Schedule {

	@Id private ObjectId id;
	private String scheduleName;
	private String time;
	private String timeZone;
	private List<Integer> dayArray = new ArrayList<>();
	private String backupType;
}
