/*
 * A single notification type string, stored as its own document.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class NotificationsType {

	@Id private ObjectId id;
	private String notificationsType;
}
