/*
 * Mirrors an Office backup policy as plain fields, most of them in od and mail pairs. Folder
 * paths, exclusions, schedules, filter names and types, size limits and privacy gateway mappings
 * appear once per side, beside boolean switches that have no side prefix.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OfficeBackupPolicyElement {

	private String policygroupName;
	private String osType;
	private List<String> odBackupFolderPaths;
	private List<String> mailBackupFolderPaths;
	private List<String> excludedOdFolderpaths;
	private List<String> excludedMailFolderpaths;
	private List<String> calloutScripts;
	private List<String> odScheduleNames;
	private List<String> mailScheduleNames;
	private List<String> odFilterInclusionName;
	private List<String> mailFilterInclusionName;
	private List<String> searchFilterInclusionName;
	private List<String> mailSearchFilterInclusionName;
	private List<String> endpointUiPreferences;
	/**
	 * Same type as the mail mapping below and as the single mapping in SyncPolicyElement.
	 */
	private PrivacyGatewayMappingElement odPrivacyGatewayMappingElement;
	private PrivacyGatewayMappingElement mailPrivacyGatewayMappingElement;
	/**
	 * A count carried as a string, not a number.
	 */
	private String mappedUserCount;
	private String searchAlgoForPg;
	/**
	 * Primitive long, so it reads 0 until set.
	 */
	private long lastModifiedTimestamp;
	private boolean blocked;
	private String odMsAppBluKrypt;
	private String mailMsAppBluKrypt;
	private String odFilterType;
	private String mailFilterType;
	private String searchFilterType;
	/**
	 * Size limits are strings; nothing here parses or checks them.
	 */
	private String odMaxFileSize;
	private String mailMaxFileSize;
	private boolean legalHoldEnabled;
	private boolean canAdminRestore;
	private boolean contentIndexEnabled;
	private boolean inPlaceMailArchiveEnabled;
	private boolean contactsEnabled;
	private boolean tasksEnabled;
	private boolean shareEnabled;
	private boolean allowDownload;
	private boolean complexPassword;
	private boolean shareExpireDateEnable;
	private boolean highSecureShareEnabled;
}
