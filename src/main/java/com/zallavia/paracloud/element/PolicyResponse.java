/*
 * Holds BackupPolicyElement and SyncPolicyElement lists side by side; each is null until set.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PolicyResponse {

	private List<BackupPolicyElement> backupPolicyElements;
	private List<SyncPolicyElement> syncPolicyElements;
}
