/*
 * An issued token string with its client type and creation time. user is stored as a DBRef to a
 * separate User document rather than embedded.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;

@Getter
@Setter
public class AuthorizationTokens {

	@Id private ObjectId id;
	private String token;
	private int clientType;
	private long createdTime;
	@DBRef private User user;
}
