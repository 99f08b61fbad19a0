/*
 * Records a user's new and old names and when the migration happened.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserMigratedElement {

	private String userName;
	private String oldUserName;
	private long migratedTime;
}
