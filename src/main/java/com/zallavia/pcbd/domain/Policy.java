/*
 * Fields shared by both policy types. Users are mapped to a policy by policyName, and
 * lastModifiedTimestamp is the time that UserDao copies onto mapped users.
 */
package com.zallavia.pcbd.domain;

import java.util.List;
import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class Policy {

	@Id private ObjectId id;
	private String policyName;
	private long lastModifiedTimestamp;
	private boolean blocked;
	private String searchAlgoForPg;
	private List<String> endpointUiPreferences;
}
