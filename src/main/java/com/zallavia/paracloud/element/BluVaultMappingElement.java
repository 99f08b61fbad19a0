/*
 * Names a vault by id and name, with a map of component properties.
 */
package com.zallavia.paracloud.element;

import java.util.Map;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BluVaultMappingElement {

	private String id;
	private String bluVaultName;
	private Map<String, String> componentsProperties;
}
