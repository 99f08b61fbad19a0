/*
 * The settings of one named component as a string map, which starts empty so a new object can be
 * filled directly.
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
public class PortalProperties {

	@Id private ObjectId id;
	private String componentName;
	private Map<String, String> properties = new HashMap<>();
}
