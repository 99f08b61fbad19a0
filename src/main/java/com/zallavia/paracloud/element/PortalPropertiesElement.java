/*
 * Holds a component name and its string-to-string property map.
 */
package com.zallavia.paracloud.element;

import java.util.Map;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PortalPropertiesElement {

	private String componentName;
	private Map<String, String> properties;
}
