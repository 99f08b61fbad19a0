/*
 * One gateway described by name, type and product type, with its thread count, an active flag and
 * component settings in a string map that starts empty.
 */
package com.zallavia.pcbd.domain;

import java.util.HashMap;
import java.util.Map;
import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class PrivacyGateway {

	@Id private ObjectId id;
	private String gatewayName;
	private String type;
	private String productType;
	private int noOfThreadsUsed;
	private boolean active;
	private Map<String, String> componentsProperties = new HashMap<>();
}
