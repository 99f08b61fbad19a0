/*
 * Holds a notifications type and its id alongside two string lists, policyNames and userNames.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NotificationsTypeElement {

	private String id;
	private String notificationsType;
	private List<String> policyNames;
	private List<String> userNames;
}
