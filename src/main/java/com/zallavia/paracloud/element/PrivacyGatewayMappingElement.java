/*
 * Holds a throttling name and gateway names; OfficeBackupPolicyElement and SyncPolicyElement embed
 * it.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PrivacyGatewayMappingElement {

	private String gatewayNwThrottlingName;
	private List<String> privacyGatewayNames;
}
