/*
 * Spring service that converts between sync-policy request elements and stored SyncPolicy records.
 * saveSyncPolicy resolves the request's throttling, filter, credential and gateway names into
 * stored objects through the DAOs. If a policy with the same name exists, it overwrites that
 * record in place, keeping its id, diffing old against new for an update audit entry and touching
 * the user-side modified time; otherwise it saves a new record with a create audit entry. The read
 * methods map stored policies back to name-based elements through getSyncPolicyElement.
 * getBluSyncGroupSyncPolicyElement builds one user's endpoint view from that user's assigned
 * policy, and isPolicyModified compares that policy's timestamp with the user's recorded time.
 */
package com.zallavia.sp.service.impl;

import com.zallavia.helper.utils.SyncPolicyDiffFinder;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BSPrivacyGatewayElement;
import com.zallavia.paracloud.element.BSPrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.paracloud.element.EndpointUiDisabledPreferencesElement;
import com.zallavia.paracloud.element.EndpointUiPreferencesElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.NetworkThrottlingDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.ReleaseDao;
import com.zallavia.pcbd.dao.SchedulesDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.CloudCredentials;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.Policy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.sp.service.SyncPolicyService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Keeps no per-call state; every field is an injected DAO or the logger.
 */
@Service
public class SyncPolicyServiceImpl implements SyncPolicyService {

	private Logger logger = LoggerFactory.getLogger(SyncPolicyServiceImpl.class);
	
	@Resource
	SyncPolicyDao syncPolicyDao;
	
	@Resource
	private SchedulesDao schedulesDao;
	
	@Resource
	private NetworkThrottlingDao networkThrottlingDao;
	
	@Resource
	private CloudDao cloudDao;
	
	@Resource
	private PrivacyGateWayDao privacyGateWayDao;
	
	@Resource
	private EventHubDao eventHubDao;
	
	@Resource
	private DeviceDao deviceDao;
	
	@Resource
	private AuditHistoryDao auditHistoryDao;
	
	@Resource
	private InclusionFilterDao inclusionFilterDao;
	
	@Resource
	private ReleaseDao releaseDao;
	
	@Resource
	private BluVaultDao bluVaultDao;

	@Resource
	private UserDao userDao;
	
	@Override
	public void saveSyncPolicy(int cloudId, String cloudName, SyncPolicyElement syncPolicyElement,String userName) {
		
		// The result of this name lookup picks the branch below: a non-null result means update in
		// place, null means create.
		SyncPolicy existingSyncPolicy = syncPolicyDao.getSyncPolicy(cloudId, cloudName, syncPolicyElement.getPolicygroupName());
		
		
		List<String> networkThrottlingNames = syncPolicyElement.getNetworkThrottlingNames();
		
		List<NetworkThrottling> networkThrottlings = networkThrottlingDao.getNetworkThrottlings(cloudId, cloudName,networkThrottlingNames);
		
		List<String> existingEndpointUri = new ArrayList<String>();

		List<String> filterNames = syncPolicyElement.getFilterInclusionName();
		ArrayList<InclusionFilter> filters = new ArrayList<>();
		// Lookups run only when names are given; otherwise the empty list is stored, so saving
		// without filter names clears the policy's filters.
		if (!CollectionUtils.isEmpty(filterNames)) {
			filters = getFiltersbyName(cloudId, cloudName, filterNames);
		}
		List<String> searchfilterNames = syncPolicyElement.getSearchFilterInclusionName();
		ArrayList<InclusionFilter> searchfilters = new ArrayList<>();
		if (!CollectionUtils.isEmpty(searchfilterNames)) {
			searchfilters = getFiltersbyName(cloudId, cloudName, searchfilterNames);
		}
		
		// Stays null when the request names no credential, and that null is written onto the
		// policy in both branches, clearing any earlier credential.
		CloudCredentials cloudCredentials = null;
		if(!StringUtils.isEmpty(syncPolicyElement.getCloudCredential())) {
			cloudCredentials = cloudDao.getCloudCredentials(cloudId, syncPolicyElement.getCloudCredential());
		}
		
		SyncPolicy syncPolicy = new SyncPolicy();
		// copyProperties copies only same-named, type-compatible properties, including nulls; the
		// explicit sets after it cover the name that differs between the two types and give the
		// record its own list copies.
		BeanUtils.copyProperties(syncPolicyElement, syncPolicy);
		syncPolicy.setPolicyName(syncPolicyElement.getPolicygroupName());
		syncPolicy.setNetworkThrottlings(new ArrayList<>());
		syncPolicy.getNetworkThrottlings().addAll(networkThrottlings);
		syncPolicy.setInclusionFilter(filters);
		syncPolicy.setSearchInclusionFilter(searchfilters);
		// new ArrayList(Collection) throws NullPointerException on null, so the request must carry
		// a non-null preference list.
		syncPolicy.setEndpointUiPreferences(new ArrayList<String>(syncPolicyElement.getEndpointUiPreferences()));
		
		if(existingSyncPolicy!=null) {
			
			SyncPolicyElement existingSyncPolicyElement = new SyncPolicyElement();
			
			List<String> existingPrivacyGateways=new ArrayList<>();
			
			// StringUtils.isEmpty(Object) is true for null, so this only guards a null gateway
			// list before the loop iterates it.
			if(StringUtils.isEmpty(existingSyncPolicy.getPrivacyGateways())) {
				 existingSyncPolicy.setPrivacyGateways(new ArrayList<>());
			}
			
			// Null entries are skipped because setPrivacyGateWayElements stores null for names
			// that match no gateway.
			for(PrivacyGateway pg:existingSyncPolicy.getPrivacyGateways()) {
				if(pg!=null) {
					existingPrivacyGateways.add(pg.getGatewayName());
				}
				
			}

			// Gives the old policy's gateways to the diff as names, the same form the request
			// carries them in.
			PrivacyGatewayMappingElement privacyGatewayMappingElement=new PrivacyGatewayMappingElement();
			privacyGatewayMappingElement.setPrivacyGatewayNames(existingPrivacyGateways);
			existingSyncPolicyElement.setPrivacyGatewayMappingElement(privacyGatewayMappingElement);
			
			for(String uiPreference: existingSyncPolicy.getEndpointUiPreferences()) {
				
				existingEndpointUri.add(uiPreference);
			}
			
			SyncPolicyDiffFinder syncPolicyDiffFinder=new SyncPolicyDiffFinder();
			
			BeanUtils.copyProperties(existingSyncPolicy, existingSyncPolicyElement);
			
			// The diff must run before the copy below overwrites the existing record; after it,
			// old and new would be equal and no update audit would ever be written.
			String changedFields = syncPolicyDiffFinder.findDiff(existingSyncPolicyElement,syncPolicyElement);
			
			// Kept aside because copyProperties also copies the freshly built policy's id, null
			// values included; restoring it makes the save target the same stored record.
			ObjectId id = existingSyncPolicy.getId();
			
			BeanUtils.copyProperties(syncPolicy, existingSyncPolicy);
			
			existingSyncPolicy.setId(id);
			
			logger.debug("creating new sync policy:"+syncPolicy.getPolicyName());
			
			// Gateways are replaced only when the request names some; otherwise the list left by
			// the copy above is saved as is.
			if(!CollectionUtils.isEmpty(syncPolicyElement.getPrivacyGatewayMappingElement().getPrivacyGatewayNames())) {
				setPrivacyGateWayElements(cloudId, cloudName, existingSyncPolicy,
						syncPolicyElement.getPrivacyGatewayMappingElement());
			}

			existingSyncPolicy.setCloudCredentials(cloudCredentials);
			
			// isPolicyModified compares this timestamp against the user's recorded sync-policy
			// time.
			existingSyncPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
			
			existingSyncPolicy.setEndpointUiPreferences(new ArrayList<String>(syncPolicyElement.getEndpointUiPreferences()));
			existingSyncPolicy.setInclusionFilter(filters);
			existingSyncPolicy.setSearchInclusionFilter(searchfilters);
			
			syncPolicyDao.saveSyncPolicy(cloudId, cloudName, existingSyncPolicy);
			
			// Updates the user-side modified time by policy name; getBluSyncGroupSyncPolicyElement
			// reports that time and isPolicyModified compares against it.
			userDao.updateSyncPolicyModifiedTime(cloudId,existingSyncPolicy.getPolicyName());
			
			// An update audit is written only when the diff found changes, so resaving identical
			// values leaves no entry.
			if(!StringUtils.isEmpty(changedFields)) {
				saveStatisticToDatabase(cloudId, cloudName," modified sync policy "+syncPolicyElement.getPolicygroupName()+". The changed fields are "+changedFields, userName, "",
						PCActionTypes.SYNC_POLICY_UPDATE.getActionTypeValue());
			}
		} else {
			logger.debug("creating new sync policy:"+syncPolicy.getPolicyName());
			// Unlike the update branch, this calls isEmpty directly, so the request's gateway name
			// list must be non-null here.
			if (!syncPolicyElement.getPrivacyGatewayMappingElement().getPrivacyGatewayNames().isEmpty()) {
				setPrivacyGateWayElements(cloudId, cloudName, syncPolicy,
						syncPolicyElement.getPrivacyGatewayMappingElement());
			}
			syncPolicy.setCloudCredentials(cloudCredentials);
			syncPolicyDao.saveSyncPolicy(cloudId, cloudName, syncPolicy);
			// A create entry puts the policy name in the acted-on object, while an update entry
			// puts it inside the action text and leaves that object empty.
			saveStatisticToDatabase(cloudId, cloudName, "created sync policy", userName, syncPolicyElement.getPolicygroupName(),
					PCActionTypes.SYNC_POLICY_CREATE.getActionTypeValue());
		}
		
	}

	/**
	 * Looks each name up separately and keeps input order; names with no stored filter are
	 * dropped, and a repeated name yields a repeated filter.
	 */
	private ArrayList<InclusionFilter> getFiltersbyName(int cloudId, String cloudName, List<String> filterNames) {
		ArrayList<InclusionFilter> inclusionFilters = new ArrayList<>();
		for (String filterName : filterNames) {
			InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
			if (inclusionFilter != null)
				inclusionFilters.add(inclusionFilter);
		}
		return inclusionFilters;
	}
	
	/**
	 * Same per-name lookup, but each hit becomes an element carrying the filter's extension string
	 * and the caller's filter type.
	 */
	private List<InclusionFilterElement> getFilterElementbyName(int cloudId, String cloudName, List<String> filterNames,String filterType) {
		List<InclusionFilterElement> inclusionFilters = new ArrayList<>();
		for (String filterName : filterNames) {
			InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
			if (inclusionFilter != null) {
				InclusionFilterElement filterElement = new InclusionFilterElement(); 
				filterElement.setFilterName(inclusionFilter.getFilterName());
				filterElement.setFilterType(filterType);
				filterElement.setFilters(inclusionFilter.getExtensionName());
				inclusionFilters.add(filterElement);
			}
				
		}
		return inclusionFilters;
	}
	

	/**
	 * Merges all filters into one element named after the first filter; e.g. extensions "pdf" and
	 * "doc,xls" give "pdf,doc,xls". get(0) throws on an empty list, so callers check emptiness
	 * first.
	 */
	private InclusionFilterElement getFilter(List<InclusionFilter> filters,String filterType) {
		InclusionFilterElement filterElement = new InclusionFilterElement();
		
		StringBuilder fileExtensions = new StringBuilder();
			InclusionFilter inclusionFilter = new InclusionFilter();
		
			inclusionFilter = filters.get(0);
			
			filterElement.setFilterName(inclusionFilter.getFilterName());
			filterElement.setFilterType(filterType);
		
			for (InclusionFilter filter : filters) {
				fileExtensions.append(filter.getExtensionName());
				fileExtensions.append(",");
			}
			
			// The regex strips only the final comma left by the loop.
			filterElement.setFilters(fileExtensions.toString().replaceAll(",$", ""));
			
		
		return filterElement;
	}
	
	/**
	 * Builds one element per filter; appending a comma and then stripping it leaves each extension
	 * string unchanged, e.g. "pdf,doc" stays "pdf,doc".
	 */
	private List<InclusionFilterElement> getFilters(List<InclusionFilter> filters,String filterType) {
		List<InclusionFilterElement> filterElements = new ArrayList<InclusionFilterElement>();
		
		for (InclusionFilter filter : filters) {
			InclusionFilterElement filterElement = new InclusionFilterElement();
			StringBuilder fileExtensions = new StringBuilder();

			filterElement.setFilterName(filter.getFilterName());
			filterElement.setFilterType(filterType);
			fileExtensions.append(filter.getExtensionName());
			fileExtensions.append(",");
			filterElement.setFilters(fileExtensions.toString().replaceAll(",$", ""));
			filterElements.add(filterElement);
		}
		
		return filterElements;
	}
	
	/**
	 * Stamps the entry with the current time and the fixed source "Portal"; actionOnUser is stored
	 * as the acted-on object.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnUser, int actionType) {
		
		
		AuditHistory audit=new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);
		audit.setActionOnObject(actionOnUser);
		auditHistoryDao.saveAudit(cloudId,cloudName,audit);
		
	}

	/**
	 * Replaces the policy's gateway list wholesale. An empty name list maps to every gateway of
	 * the cloud. Otherwise each name resolves against the cloud's gateways, and a name with no
	 * match adds a null entry that the readers skip.
	 */
	private void setPrivacyGateWayElements(int cloudId, String cloudName, SyncPolicy syncPolicy,
			PrivacyGatewayMappingElement privacyGatewayMappingElement) {

		List<PrivacyGateway> gateways = privacyGateWayDao.getAllGateways(cloudId);
		syncPolicy.setPrivacyGateways(new ArrayList<>());

		List<String> pgList=new ArrayList<>();

		if(CollectionUtils.isEmpty(privacyGatewayMappingElement.getPrivacyGatewayNames())) {
			for (PrivacyGateway pg : gateways) {
				pgList.add(pg.getGatewayName());
			}
		}
		else
			pgList = privacyGatewayMappingElement.getPrivacyGatewayNames();
		

		for (String pgname : pgList) {
			PrivacyGateway gateway = getPrivacyGateWay(gateways, pgname);
			syncPolicy.getPrivacyGateways().add(gateway);
		}

	}

	/**
	 * Linear scan with an exact, case-sensitive match; the first match wins and null means none.
	 */
	private PrivacyGateway getPrivacyGateWay(List<PrivacyGateway> pgList, String gateWayName) {
		PrivacyGateway privacyGateway = null;
		for (PrivacyGateway gateway : pgList) {
			if (gateway.getGatewayName().equals(gateWayName)) {
				privacyGateway = gateway;
				break;
			}
		}
		return privacyGateway;
	}

	
	/**
	 * Each stored policy goes through getSyncPolicyElement, so the output order follows the DAO's
	 * order.
	 */
	@Override
	public List<SyncPolicyElement> getAllSyncPolicies(int cloudId, String cloudName) {
		
		List<SyncPolicy> syncPolicyList = syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);
		
		List<SyncPolicyElement> elements = new ArrayList<>();
		
		for(SyncPolicy syncPolicy: syncPolicyList) {
			
			SyncPolicyElement element = getSyncPolicyElement(cloudId, syncPolicy);
			
			elements.add(element);

		}
		
		return elements;
	}

	/**
	 * Page size and ordering come from the DAO; each record is mapped the same way as in
	 * getAllSyncPolicies.
	 */
	@Override
	public List<SyncPolicyElement> getAllSyncPoliciesWithPagination(int cloudId, int pagNum) {
		
		List<SyncPolicy> syncPolicyList = syncPolicyDao.getAllSyncPoliciesWithPagination(cloudId, pagNum);
		
		List<SyncPolicyElement> elements = new ArrayList<>();
		
		for(SyncPolicy syncPolicy: syncPolicyList) {
			
			SyncPolicyElement element = getSyncPolicyElement(cloudId, syncPolicy);
			
			elements.add(element);

		}
		
		return elements;
	}
	
	
	
	@Override
	public long getSyncPoliciesCount(int cloudId) {
		return syncPolicyDao.getSyncPoliciesCount(cloudId);
	}

	/**
	 * Reverses saveSyncPolicy's mapping, turning stored objects back into the names a request
	 * carries. A null policy yields null, so getSyncPolicy passes a failed lookup straight
	 * through.
	 */
	public SyncPolicyElement getSyncPolicyElement(int cloudId, SyncPolicy syncPolicy) {
		
		List<String> netWorkThrottlingNames = new ArrayList<>();
			
		if(syncPolicy==null) {
			
			return null;
			
		}
		
		// Requires a non-null throttling list; the names keep stored order.
		for(NetworkThrottling netWorkThrottling:syncPolicy.getNetworkThrottlings()) {
			
			netWorkThrottlingNames.add(netWorkThrottling.getNetworkThrottlingName());
		}
		
		SyncPolicyElement element = new SyncPolicyElement();
		BeanUtils.copyProperties(syncPolicy, element);
		element.setPolicygroupName(syncPolicy.getPolicyName());
		element.setNetworkThrottlingNames(new ArrayList<>());
		element.getNetworkThrottlingNames().addAll(netWorkThrottlingNames);
		
		List<PrivacyGateway> privacyGateways = syncPolicy.getPrivacyGateways();
		
		PrivacyGatewayMappingElement mappingElement =  new PrivacyGatewayMappingElement();

		// fall back to the older whole-number setting when no MB value is set
		if(element.getNwFromClientToPGMB() <= 0) {
			// Example: an MB value of 0 with an older value of 5 gives 5. longValue() requires the
			// older value to be non-null whenever this fallback runs.
			element.setNwFromClientToPGMB(element.getNwFromClientToPG().longValue());
		}
		
		List<InclusionFilter> filters = syncPolicy.getInclusionFilter();
		// The filter list must be non-null; filters without a name are left out of the name list.
		List<String> filterNames = filters.stream().filter(d -> Objects.nonNull(d.getFilterName())).map(InclusionFilter::getFilterName).collect(Collectors.toList());
		
		// With no names, filterInclusionName keeps whatever copyProperties set.
		if (!CollectionUtils.isEmpty(filterNames)) {
			element.setFilterInclusionName(filterNames);
		}

		// When the policy has filters, this result is replaced at the end of the method by
		// elements built directly from the stored filters; with none, the empty name list yields
		// an empty element list.
		element.setInclusionFilterElement(getFilterElementbyName(cloudId, "", filterNames,syncPolicy.getFilterType()));
		
		List<InclusionFilter> searchfilters = syncPolicy.getSearchInclusionFilter();
		if (!CollectionUtils.isEmpty(searchfilters)) {
			List<String> searchFilterNames = searchfilters.stream().filter(d -> Objects.nonNull(d.getFilterName()))
					.map(InclusionFilter::getFilterName).collect(Collectors.toList());
			
			if (!CollectionUtils.isEmpty(searchFilterNames)) {
				element.setSearchFilterInclusionName(searchFilterNames);
			}
			
		}
	
		
		// Null gateway entries are skipped. The fixed throttling label is set once a non-null
		// gateway is seen, and a policy with no gateways still gets an empty mapping element
		// rather than null.
		if (!CollectionUtils.isEmpty(privacyGateways)) {

			List<String> pgList=new ArrayList<>();
			
				for (PrivacyGateway privacyGateway :
					privacyGateways) {
					if(privacyGateway==null)
						
						continue;
					mappingElement.setGatewayNwThrottlingName("PGThrottle-name");
					
					
					pgList.add(privacyGateway.getGatewayName());
					
				}
				
				mappingElement.setPrivacyGatewayNames(new ArrayList<>());
				mappingElement.setPrivacyGatewayNames(pgList);
				
				element.setPrivacyGatewayMappingElement(mappingElement);
				
		}else {
			element.setPrivacyGatewayMappingElement(mappingElement);
		}
		// The credential is exposed by its identity string; without a credential the copied value
		// is left untouched.
		if(syncPolicy.getCloudCredentials()!=null) {
			element.setCloudCredential(syncPolicy.getCloudCredentials().getIdentity());
		}
		  element.setSearchAlgoForPg(syncPolicy.getSearchAlgoForPg());
		  element.setEndpointUiPreferences(syncPolicy.getEndpointUiPreferences());
		  // Overrides the element list set earlier with one element per stored filter.
		  if (!CollectionUtils.isEmpty(filters)) {
				element.setInclusionFilterElement(getFilters(filters, syncPolicy.getFilterType()));
			}
		return element;
	}

	@Override
	public SyncPolicyElement getSyncPolicy(int cloudId, String cloudName, String policyName) {

		SyncPolicy syncPolicy =	syncPolicyDao.getSyncPolicy(cloudId,cloudName, policyName);

		return getSyncPolicyElement(cloudId, syncPolicy);

	}

	/**
	 * True only when the user exists, has a policy name, and that policy is found with a timestamp
	 * at or after the user's recorded time. Equal counts as modified: 1000 against 1000 gives
	 * true, while 999 against 1000 gives false.
	 */
	@Override
	public Boolean isPolicyModified(int cloudId, String cloudName, String userName, long lastModifiedTimeVal) {
		
		boolean isPolicyModified = false;
		
		User user = userDao.getUserByName(cloudId, userName);
		
		if(user!=null && !StringUtils.isEmpty(user.getSyncPolicyName())) {
			long userPolicyModifiedTime = user.getSyncPolicyModifiedTime();
			
			SyncPolicy syncPolicy = userDao.getSyncPolicyByPolicyName(cloudId, user.getSyncPolicyName());
			
			if(syncPolicy!=null) {
				long policyModifiedTime = syncPolicy.getLastModifiedTimestamp();
				
				if( policyModifiedTime >= userPolicyModifiedTime ) {
					isPolicyModified = true;
					return isPolicyModified;
				}
			}
		}

		return isPolicyModified;
		
	}

	/**
	 * Builds the endpoint-side policy for one user. Both the user and the assigned policy are
	 * dereferenced without null checks, so both must exist.
	 */
	@Override
	public BluSyncGroupSyncPolicyElement getBluSyncGroupSyncPolicyElement(int cloudId, String cloudName, String userName, String deviceUUID) {
		
		
		BluSyncGroupSyncPolicyElement element = new BluSyncGroupSyncPolicyElement();
		
		User user = userDao.getUserByName(cloudId, userName);
		
		SyncPolicy syncPolicy =  userDao.getSyncPolicyByPolicyName(cloudId,user.getSyncPolicyName());	
		
		BeanUtils.copyProperties(syncPolicy, element);	
			
		element.setPolicygroupName(syncPolicy.getPolicyName());
		
		// A size of 0 leaves the copied value alone; any other size is written as its decimal
		// string, e.g. 4096 becomes "4096".
		if(syncPolicy.getFileChunkableSize() != 0) {
			element.setFileChunkableSize(String.valueOf(syncPolicy.getFileChunkableSize()));
		}
		
		List<InclusionFilter> filters = syncPolicy.getInclusionFilter();
		
		if (!CollectionUtils.isEmpty(filters)) {
			// Endpoints receive one merged filter element rather than one element per filter.
			element.setInclusionFilterElement(getFilter(filters, syncPolicy.getFilterType()));
		}
		
		BSPrivacyGatewayMappingElement mappingElement =  new BSPrivacyGatewayMappingElement();
		
		mappingElement.setBsPrivacyGatewayElementsList(new ArrayList<>());
		
		// With no gateways on the policy, every cloud gateway is offered whose product type is
		// empty, "blusync" or "both" (case-insensitive); other types are skipped.
		if (CollectionUtils.isEmpty(syncPolicy.getPrivacyGateways())) {
			
			List<PrivacyGateway> privacygateways = privacyGateWayDao.getAllGateways(cloudId);
			
			for (PrivacyGateway childPrivacyGateway :
				privacygateways) {
				
				if(!StringUtils.isEmpty(childPrivacyGateway.getProductType()) && !"blusync".equalsIgnoreCase(childPrivacyGateway.getProductType()) && !"both".equalsIgnoreCase(childPrivacyGateway.getProductType()) ) {
					continue;
				}
				
				BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
				
				mappingElement.setGatewayNwThrottlingName("GATEWAY");
				
				pgelement.setName(childPrivacyGateway.getGatewayName());
				
				pgelement.setType(childPrivacyGateway.getType());
				
				mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
				
			}
			
		}else {
			
			List<PrivacyGateway> defaultPGList = syncPolicy.getPrivacyGateways();
			
			for (PrivacyGateway gateway :
					defaultPGList) {
				// The label is set before the null check, so it is set whenever the list is
				// non-empty, even if every entry is null.
				mappingElement.setGatewayNwThrottlingName("GATEWAY");
				
				if(gateway==null)
					continue;
				
				BSPrivacyGatewayElement pgelement = new BSPrivacyGatewayElement();
				pgelement.setName(gateway.getGatewayName());
				pgelement.setType(gateway.getType());
				mappingElement.getBsPrivacyGatewayElementsList().add(pgelement);
			}
		  	
		}
		
		element.setBSPrivacyGatewayMappingElement(mappingElement);
		
		List<NetworkThrottlingElement> networkThrottlingElements = getNetworkThrottlingElements(syncPolicy);
		
		// Fixed at 1 for every response.
		element.setUiVersion(1);
				
		element.setNetworkThrottlingElements(networkThrottlingElements);
		
		// Carries the user's recorded time, not the policy's, which is the same value
		// isPolicyModified compares against.
		element.setLastModifiedTimestamp(user.getSyncPolicyModifiedTime());
	
		element.setPolicyRefresh(syncPolicy.getPolicyRefresh());
		
		// Vault mappings are read for the whole cloud, not per policy; when there are none, the
		// element keeps whatever copyProperties set.
		List<BluVault> ebmsMappingsList = bluVaultDao.getAllBluVaults(cloudId, cloudName);
		
		List<BluVaultMappingElement> ebmsMappingElements = new ArrayList<>();
		
		if(!CollectionUtils.isEmpty(ebmsMappingsList)) {
			
			for(BluVault ebmsMapping:ebmsMappingsList) {
				BluVaultMappingElement ebmsMappingElement = new BluVaultMappingElement();
				BeanUtils.copyProperties(ebmsMapping, ebmsMappingElement);
				ebmsMappingElements.add(ebmsMappingElement);
			}
			
			element.setBluVaultMappingElements(ebmsMappingElements);
			
		}
		
		element.setSearchAlgoForPg(syncPolicy.getSearchAlgoForPg());
		// Always set, even when empty, so the endpoint receives a list rather than null.
		List<EndpointUiPreferencesElement> uiPreferenceElements = new ArrayList<EndpointUiPreferencesElement>();
		if(!CollectionUtils.isEmpty(syncPolicy.getEndpointUiPreferences())) {
			for(String uiPreference : syncPolicy.getEndpointUiPreferences()) {
				EndpointUiPreferencesElement endpointUiPreferencesElement = new EndpointUiPreferencesElement();
				endpointUiPreferencesElement.setEndpointsUiPreferences(uiPreference);
				uiPreferenceElements.add(endpointUiPreferencesElement);
			}
		}
		element.setEndpointUiPreferencesElementList(uiPreferenceElements);
		
		// Same wrapping for disabled preferences, one element per stored string.
		List<EndpointUiDisabledPreferencesElement> uiDisabledPreferenceElements = new ArrayList<EndpointUiDisabledPreferencesElement>();
		if(!CollectionUtils.isEmpty(syncPolicy.getEndpointDisabledUiPreferences())) {
			for(String uiPreference : syncPolicy.getEndpointDisabledUiPreferences()) {
				EndpointUiDisabledPreferencesElement endpointUiPreferencesElement = new EndpointUiDisabledPreferencesElement();
				endpointUiPreferencesElement.setEndpointDisabledUiPreferences(uiPreference);
				uiDisabledPreferenceElements.add(endpointUiPreferencesElement);
			}
		}
		element.setEndpointUiDisabledPreferencesElementList(uiDisabledPreferenceElements);
		logger.debug(".....uiDisabledPreferenceElements...."+uiDisabledPreferenceElements.size());
		
		return element;
	}
	
	

	/**
	 * Requires a non-null throttling list and produces one element per stored throttling, in
	 * stored order.
	 */
	private List<NetworkThrottlingElement> getNetworkThrottlingElements(SyncPolicy syncPolicy) {
		
		List<NetworkThrottlingElement> networkThrottlingElements = new ArrayList<>();
		
		List<NetworkThrottling> networkThrottlings = syncPolicy.getNetworkThrottlings();
		
		for (NetworkThrottling networkThrottling : networkThrottlings) {
			
			NetworkThrottlingElement networkThrottlingElement = new NetworkThrottlingElement();
			
			BeanUtils.copyProperties(networkThrottling, networkThrottlingElement);
			
			networkThrottlingElement.setEndTime(networkThrottling.getEndTime());
			
			networkThrottlingElements.add(networkThrottlingElement);
		}	
		return networkThrottlingElements;
	}
	
	@Override
	public List<String> getAllSyncPoliciyNames(int cloudId, String cloudName) {
	    List<SyncPolicy> syncPolicyList = syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);
		logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+syncPolicyList.size());
	    // Drops null and empty names, then sorts by natural String order, which is case-sensitive;
	    // e.g. "beta", "Alpha" and "" give ["Alpha", "beta"].
	    return syncPolicyList.stream()
	            .filter(policy -> !StringUtils.isEmpty(policy.getPolicyName()))
	            .sorted(Comparator.comparing(Policy::getPolicyName))
	            .map(Policy::getPolicyName)
	            .collect(Collectors.toList());
	}

	
}
