/*
 * A name-value pair with no id, embedded inside a Cloud document.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CloudCustomisableDetails {

	private String name;
	private String value;
}
