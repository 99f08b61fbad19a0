/*
 * Names a user together with their backup policy and sync policy names.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserElement {

	private String userName;
	private String policyName;
	private String syncPolicyName;
}
