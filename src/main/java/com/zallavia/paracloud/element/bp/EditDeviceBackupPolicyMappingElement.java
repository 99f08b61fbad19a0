/*
 * Bundles a list of device policy mappings with a list of existing policy names.
 */
package com.zallavia.paracloud.element.bp;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EditDeviceBackupPolicyMappingElement {

	private List<DeviceBackupPolicyMappingElement> deviceBackupPolicyMappingElements;
	private List<String> existingPolicies;
}
