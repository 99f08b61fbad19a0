/*
 * Mirrors a sync policy as plain fields: credential, throttling and filter names, UI preferences,
 * privacy gateway mapping, version and size limits, and timestamps.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SyncPolicyElement {

	private String policygroupName;
	private String cloudCredential;
	private List<String> networkThrottlingNames;
	private List<String> filterInclusionName;
	private List<String> searchFilterInclusionName;
	private List<String> endpointUiPreferences;
	private List<String> endpointDisabledUiPreferences;
	private List<InclusionFilterElement> inclusionFilterElement;
	private PrivacyGatewayMappingElement privacyGatewayMappingElement;
	private String mappedUserCount;
	private String searchAlgoForPg;
	private long lastModifiedTimestamp;
	private boolean blocked;
	private String maxFileSize;
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int maxVersions;
	private String userSizeAllowed;
	private long fileChunkableSize;
	/**
	 * Boxed Integer, so it can be null, unlike nwFromClientToPGMB beside it, which reads 0 when
	 * unset.
	 */
	private Integer nwFromClientToPG;
	private long nwFromClientToPGMB;
	private String filterType;
	private String searchFilterType;
	private String policyRefresh;
}
