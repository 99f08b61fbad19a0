/*
 * Extends Policy with the settings of a device backup policy. Schedules, throttling windows,
 * folders, scripts, filters and privacy gateways live in their own collections and are held here
 * as DBRef lists, so a change to one of those documents shows in every policy that references it.
 * The scalar fields carry commands, limits, refresh settings and sharing switches.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.mapping.DBRef;

@Getter
@Setter
public class BackupPolicy extends Policy {

	@DBRef private List<Schedule> schedules = new ArrayList<>();
	@DBRef private List<NetworkThrottling> networkThrottlings = new ArrayList<>();
	@DBRef private List<BackupFolders> backupFolders = new ArrayList<>();
	@DBRef private List<CalloutScript> calloutScripts = new ArrayList<>();
	@DBRef private List<InclusionFilter> inclusionFilter = new ArrayList<>();
	/**
	 * This is a second list of InclusionFilter references, separate from inclusionFilter and
	 * paired with searchFilterType and searchFilterInclusionName.
	 */
	@DBRef private List<InclusionFilter> searchInclusionFilter = new ArrayList<>();
	/**
	 * Unlike most lists here, excludedFolders and exceptionsToExclusions start as null, so they
	 * need a null check before adding.
	 */
	@DBRef private List<ExcludedFolders> excludedFolders;
	@DBRef private List<ExceptionsToExclusionsFolders> exceptionsToExclusions;
	@DBRef private List<PrivacyGateway> privacyGateways = new ArrayList<>();
	private List<String> endpointDisabledUiPreferences;
	private List<String> filterInclusionName = new ArrayList<>();
	private List<String> searchFilterInclusionName;
	private CloudCredentials cloudCredentials;
	private String preScanCommand;
	private String preBackupCommand;
	private String postBackupCommand;
	private String maxFileSize;
	private int maxVersions;
	private int crawlLimit;
	private long fileChunkableSize;
	/**
	 * nwFromClientToPG is a boxed Integer and may be null, while nwFromClientToPGMB is a primitive
	 * long that reads 0 when it is absent.
	 */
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
