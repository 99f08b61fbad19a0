/*
 * One audit record: the action, the user who performed it, the object acted on and the object
 * used, with a timestamp and an integer type.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class AuditHistory {

	@Id private ObjectId id;
	private String action;
	private String actionByUserName;
	private String actionOnObject;
	private String actionUsingObject;
	private long timestamp;
	private int actionType;
}
