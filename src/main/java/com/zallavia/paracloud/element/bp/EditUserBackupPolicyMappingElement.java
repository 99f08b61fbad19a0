/*
 * Bundles a list of user policy mappings with a list of existing policy names.
 */
package com.zallavia.paracloud.element.bp;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EditUserBackupPolicyMappingElement {

	private List<UserBackupPolicyMappingElement> userBackupPolicyMappingElements;
	private List<String> existingPolicies;
}
