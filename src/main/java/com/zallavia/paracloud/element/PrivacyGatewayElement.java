/*
 * Describes a privacy gateway: name, type, product type, thread count, active flag and
 * per-component string properties.
 */
package com.zallavia.paracloud.element;

import java.util.Map;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PrivacyGatewayElement {

	private String gatewayName;
	private String type;
	private String productType;
	private int noOfThreadsUsed;
	private boolean active;
	private Map<String, String> componentsProperties;
}
