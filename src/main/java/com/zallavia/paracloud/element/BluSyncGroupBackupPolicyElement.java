/*
 * Carries a backup policy whose referenced parts are held as element objects rather than names:
 * folders with OS types, scripts, throttlings, schedules, vault mappings and UI preferences. The
 * policy settings sit beside them, with Lombok accessors.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BluSyncGroupBackupPolicyElement {

	private String policygroupName;
	/**
	 * A String here but an int in BackupPolicyElement, so the value must be converted when moving
	 * between the two.
	 */
	private String crawlLimit;
	/**
	 * A String here but a long in BackupPolicyElement.
	 */
	private String fileChunkableSize;
	private InclusionFilterElement inclusionFilterElement;
	private InclusionFilterElement searchInclusionFilterElement;
	/**
	 * The field starts with a lowercase b followed by a capital S, so Lombok generates
	 * getBSPrivacyGatewayMappingElement. Bean tools then see the property as
	 * BSPrivacyGatewayMappingElement, not the field name.
	 */
	private BSPrivacyGatewayMappingElement bSPrivacyGatewayMappingElement;
	private List<BackupFolderElement> backupFolderPaths;
	private List<BackupFolderElement> excludedFolderPaths;
	private List<BackupFolderElement> exceptionsToExclusions;
	private List<CalloutScriptElement> calloutScriptElements;
	private List<NetworkThrottlingElement> networkThrottlingElements;
	private List<BluSyncScheduleElement> scheduleElements;
	private List<BluVaultMappingElement> bluVaultMappingElements;
	private List<EndpointUiPreferencesElement> endpointUiPreferencesElementList;
	private List<EndpointUiDisabledPreferencesElement> endpointUiDisabledPreferencesElementList;
	private int uiVersion;
	private long lastModifiedTimestamp;
	private String searchAlgoForPg;
	private String preScanCommand;
	private String preBackupCommand;
	private String postBackupCommand;
	private String maxFileSize;
	private int maxVersions;
	private Integer nwFromClientToPG;
	private long nwFromClientToPGMB;
	private String filterType;
	private String searchFilterType;
	private String policyRefresh;
	private String statisticsRefresh;
	private String fullBackupStartDate;
	private boolean fullBackupEnabled;
	private boolean statisticsCollectorEnabled;
	private boolean legalHoldEnabled;
	private boolean dcmEnabled;
	private boolean shareEnabled;
	private boolean allowDownload;
	private boolean complexPassword;
	private boolean shareExpireDateEnable;
	private boolean highSecureShareEnabled;
}
