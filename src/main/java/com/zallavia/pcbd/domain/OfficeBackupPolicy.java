/*
 * Extends Policy with two parallel sets of settings, one under an od prefix and one under a mail
 * prefix. In each set, schedules, backup and excluded folders, filters and privacy gateways are
 * DBRef lists, while file size limits, filter types and the MsAppBluKrypt entry are strings. The
 * boolean switches carry no prefix and apply to the whole policy.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.mapping.DBRef;

@Getter
@Setter
public class OfficeBackupPolicy extends Policy {

	@DBRef private List<Schedule> odSchedules = new ArrayList<>();
	@DBRef private List<Schedule> mailSchedules = new ArrayList<>();
	@DBRef private List<BackupFolders> odBackupFolders = new ArrayList<>();
	@DBRef private List<BackupFolders> mailBackupFolders = new ArrayList<>();
	/**
	 * Both excluded-folder lists start null, unlike the other lists, so they need a null check
	 * before use.
	 */
	@DBRef private List<ExcludedFolders> odExcludedFolders;
	@DBRef private List<ExcludedFolders> mailExcludedFolders;
	@DBRef private List<InclusionFilter> odInclusionFilter = new ArrayList<>();
	@DBRef private List<InclusionFilter> odSearchInclusionFilter = new ArrayList<>();
	@DBRef private List<InclusionFilter> mailInclusionFilter = new ArrayList<>();
	@DBRef private List<InclusionFilter> mailSearchInclusionFilter = new ArrayList<>();
	@DBRef private List<PrivacyGateway> odPrivacyGateways = new ArrayList<>();
	@DBRef private List<PrivacyGateway> mailPrivacyGateways = new ArrayList<>();
	private String odMsAppBluKrypt;
	private String mailMsAppBluKrypt;
	private String odFilterType;
	private String mailFilterType;
	/**
	 * searchFilterType is the only filter type without an od or mail prefix.
	 */
	private String searchFilterType;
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
