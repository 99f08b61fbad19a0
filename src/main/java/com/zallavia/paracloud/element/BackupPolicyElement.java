/*
 * Carries a backup policy as the portal edits it: its settings plus the names of the schedules,
 * throttlings and filters it refers to, with Lombok getters and setters. PolicyPropertyDiff reads
 * every getter of this class, so a field added here shows in audit diffs unless
 * BackupPolicyDiffFinder skips it.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BackupPolicyElement {

	private String policygroupName;
	private String osType;
	private String cloudCredential;
	private List<String> backupFolderPaths;
	private List<String> excludedFolderpaths;
	private List<String> exceptionsToExclusions;
	private List<String> calloutScripts;
	private List<String> scheduleNames;
	private List<String> networkThrottlingNames;
	private List<String> filterInclusionName;
	private List<String> searchFilterInclusionName;
	private List<String> endpointUiPreferences;
	private List<String> endpointDisabledUiPreferences;
	private PrivacyGatewayMappingElement privacyGatewayMappingElement;
	private InclusionFilterElement inclusionFilterElement;
	private String mappedUserCount;
	private String searchAlgoForPg;
	private long lastModifiedTimestamp;
	private boolean blocked;
	private String preScanCommand;
	private String preBackupCommand;
	private String postBackupCommand;
	private String maxFileSize;
	private int maxVersions;
	private int crawlLimit;
	private long fileChunkableSize;
	/**
	 * Boxed, unlike the long beside it, so it can be null; the diff counts null and null as
	 * unchanged.
	 */
	private Integer nwFromClientToPG;
	private long nwFromClientToPGMB;
	private String filterType;
	private String searchFilterType;
	private String policyRefresh;
	private String statisticsRefresh;
	private String fullBackupStartDate;
	private boolean fullBackupEnabled;
	/**
	 * For a boolean field Lombok names the getter isStatisticsCollectorEnabled, but the bean
	 * property is still statisticsCollectorEnabled, the name BackupPolicyDiffFinder skips.
	 */
	private boolean statisticsCollectorEnabled;
	private boolean legalHoldEnabled;
	private boolean dcmEnabled;
	private boolean shareEnabled;
	private boolean allowDownload;
	private boolean complexPassword;
	private boolean shareExpireDateEnable;
	private boolean highSecureShareEnabled;
}
