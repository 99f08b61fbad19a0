/*
 * Names a privacy gateway and its type, as a Lombok getter and setter bean.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BSPrivacyGatewayElement {

	private String name;
	private String type;
}
