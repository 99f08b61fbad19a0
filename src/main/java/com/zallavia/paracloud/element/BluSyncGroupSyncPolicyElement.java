/*
 * Carries a sync policy with its throttlings, vault mappings and UI preferences held as element
 * objects, beside the sync settings. Unlike the group backup policy element, it has no schedules,
 * folders or scripts.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BluSyncGroupSyncPolicyElement {

	private String policygroupName;
	private String fileChunkableSize;
	private InclusionFilterElement inclusionFilterElement;
	/**
	 * As in the backup variant, the bean property name keeps the capital B and S.
	 */
	private BSPrivacyGatewayMappingElement bSPrivacyGatewayMappingElement;
	private List<NetworkThrottlingElement> networkThrottlingElements;
	private List<BluVaultMappingElement> bluVaultMappingElements;
	private List<EndpointUiPreferencesElement> endpointUiPreferencesElementList;
	private List<EndpointUiDisabledPreferencesElement> endpointUiDisabledPreferencesElementList;
	private int uiVersion;
	private long lastModifiedTimestamp;
	private String searchAlgoForPg;
	private String maxFileSize;
	private int maxVersions;
	private String userSizeAllowed;
	private Integer nwFromClientToPG;
	private long nwFromClientToPGMB;
	private String filterType;
	private String searchFilterType;
	private String policyRefresh;
}
