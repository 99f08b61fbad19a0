/*
 * Maps a user name to backup, sync and odb policy names.
 */
package com.zallavia.paracloud.element.bp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserBackupPolicyMappingElement {

	private String userName;
	private String backupPolicyName;
	private String syncPolicyName;
	private String odbPolicyName;
}
