/*
 * Holds a named host and port, with a prevhost value kept beside host.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MSAppBluKryptElement {

	private String name;
	private String host;
	private String prevhost;
	private String port;
}
