/*
 * Sync settings stored on top of a Policy. The @DBRef lists point to throttling, inclusion filter
 * and privacy gateway documents kept in other collections, and Spring Data resolves them when the
 * policy is read. The remaining fields hold limits and filter settings exactly as given.
 */
package com.zallavia.pcsd.domain;

import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.mapping.DBRef;

@Getter
@Setter
public class SyncPolicy extends Policy {

	@DBRef private List<NetworkThrottling> networkThrottlings = new ArrayList<>();
	/**
	 * SyncPolicyDao.getSyncPolicyForFilterId searches this list and searchInclusionFilter for a
	 * filter id.
	 */
	@DBRef private List<InclusionFilter> inclusionFilter = new ArrayList<>();
	@DBRef private List<InclusionFilter> searchInclusionFilter = new ArrayList<>();
	@DBRef private List<PrivacyGateway> privacyGateways = new ArrayList<>();
	/**
	 * Unlike most lists here, this one and searchFilterInclusionName start null.
	 */
	private List<String> endpointDisabledUiPreferences;
	private List<String> filterInclusionName = new ArrayList<>();
	private List<String> searchFilterInclusionName;
	private CloudCredentials cloudCredentials;
	private String maxFileSize;
	private int maxVersions;
	private String userSizeAllowed;
	private long fileChunkableSize;
	private Integer nwFromClientToPG;
	private long nwFromClientToPGMB;
	private String filterType;
	private String searchFilterType;
	private String policyRefresh;
}
