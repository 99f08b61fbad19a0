/*
 * One action on a folder path, recorded with the user name, OS type and time it happened.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class EventHubAction {

	@Id private ObjectId id;
	private String action;
	private String folderPath;
	private String osType;
	private String userName;
	private long timestamp;
}
