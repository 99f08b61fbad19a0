/*
 * Keeps named inclusion filters for a cloud and converts them, and filter templates, into element
 * objects for callers. Saving looks a filter up by name: an existing one is updated in place, and
 * every backup and sync policy that references its id gets a fresh modified time; otherwise a new
 * filter is stored. Deleting goes ahead only when no backup, sync or office policy names the
 * filter. Every create, every update and every successful delete writes one audit entry through
 * saveStatisticToDatabase.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.InclusionFilterService;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.FilterTemplateElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.InclusionFilterDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.FilterTemplate;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class InclusionFilterServiceImpl implements InclusionFilterService {

	Logger logger = LoggerFactory.getLogger(InclusionFilterServiceImpl.class);

	@Resource
	private InclusionFilterDao inclusionFilterDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Resource
	SyncPolicyDao syncPolicyDao;

	@Resource
	private UserDao userDao;

	/**
	 * Upserts by filter name within the cloud. On update the same record keeps its id and the
	 * dependent policies are touched, so their users see a newer policy time. Either branch ends
	 * with one audit entry, of type FILTER_UPDATE or FILTER_CREATE.
	 */
	@Override
	public void saveInclusionFilter(int cloudId, String cloudName, InclusionFilter inclusionFilter, String userName) {
		InclusionFilter existingInclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName,
				inclusionFilter.getFilterName());
		logger.debug(inclusionFilter.getFilterName() + ".....save inclusion/exclusion filter ..... "
				+ existingInclusionFilter);
		if (existingInclusionFilter != null) {
			// BeanUtils.copyProperties overwrites every matching property, including id, with the
			// incoming values, which may hold no id at all. Capturing the id first and restoring
			// it at the next step keeps the save pointed at the stored record.
			ObjectId id = existingInclusionFilter.getId();
			BeanUtils.copyProperties(inclusionFilter, existingInclusionFilter);
			existingInclusionFilter.setId(id);
			inclusionFilterDao.saveInclusionFilter(cloudId, cloudName, existingInclusionFilter);
			// Dependent policies are found by the filter's id, not by its name, so this must run
			// after the id has been restored.
			List<BackupPolicy> backupPolicyList = backupPolicyDao.getBackupPolicyForFilterId(cloudId, cloudName,
					existingInclusionFilter.getId());
			List<SyncPolicy> syncPolicyList = syncPolicyDao.getSyncPolicyForFilterId(cloudId, cloudName,
					existingInclusionFilter.getId());
			logger.debug("......id....." + existingInclusionFilter.getId());

			if (!CollectionUtils.isEmpty(backupPolicyList)) {
				logger.debug("..policies affected.... " + backupPolicyList.size());
			}
			// The loop runs whether or not the list is empty; the isEmpty check above only guards
			// the debug log. Each policy is re-saved with its own currentTimeMillis stamp, and
			// then the user side is updated by policy name.
			for (BackupPolicy backupPolicy : backupPolicyList) {
				backupPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
				backupPolicyDao.saveBackupPolicy(cloudId, cloudName, backupPolicy);
				userDao.updateBackupPolicyModifiedTime(cloudId, backupPolicy.getPolicyName());
			}
			for (SyncPolicy syncPolicy : syncPolicyList) {
				syncPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
				syncPolicyDao.saveSyncPolicy(cloudId, cloudName, syncPolicy);
				userDao.updateSyncPolicyModifiedTime(cloudId, syncPolicy.getPolicyName());
			}
			saveStatisticToDatabase(cloudId, cloudName, "modified filter", userName,
					existingInclusionFilter.getFilterName(), PCActionTypes.FILTER_UPDATE.getActionTypeValue());
		} else {
			// A filter with a new name is stored exactly as passed in, and no policies are touched
			// in this branch.
			inclusionFilterDao.saveInclusionFilter(cloudId, cloudName, inclusionFilter);
			saveStatisticToDatabase(cloudId, cloudName, "created filter", userName,
					inclusionFilter.getFilterName(), PCActionTypes.FILTER_CREATE.getActionTypeValue());
		}

	}

	/**
	 * Writes one audit entry stamped with the current time and "Portal" as the channel. The
	 * actionOnObject argument carries the name of the object changed.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnObject, int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnObject);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		// In this class the action type is always one of FILTER_CREATE, FILTER_UPDATE or
		// FILTER_DELETE, matching the action text.
		audit.setActionType(actionType);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}

	/**
	 * Returns null when no filter has that name, because getInclusionFilterElement maps null to
	 * null.
	 */
	@Override
	public InclusionFilterElement getInclusionFilter(int cloudId, String cloudName, String filterName) {
		InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
		return getInclusionFilterElement(inclusionFilter);
	}

	/**
	 * Makes one DAO lookup per name and skips names with no stored filter, so the result can be
	 * shorter than the input. Order follows the input, and a repeated name yields a repeated
	 * element.
	 */
	@Override
	public List<InclusionFilterElement> getInclusionFiltersByNames(int cloudId, String cloudName, List<String> filterNames) {
		List<InclusionFilterElement> filtersList = new ArrayList<InclusionFilterElement>();
		for (String filterName : filterNames) {
			InclusionFilter inclusionFilter = inclusionFilterDao.getInclusionFilter(cloudId, cloudName, filterName);
			if(inclusionFilter != null)
				filtersList.add(getInclusionFilterElement(inclusionFilter));
		}
		return filtersList;
	}

	/**
	 * Returns true only when the filter is unreferenced and the DAO reports that it was removed.
	 * Every other outcome returns false and writes no audit entry. Backup and office policies are
	 * loaded by cloudId alone, sync policies by cloudId and cloudName.
	 */
	@Override
	public boolean deleteInclusionFilter(int cloudId, String cloudName, String filterName, String userName) {
		List<BackupPolicy> backupPolicies = backupPolicyDao.getAllBackupPolicies(cloudId);
		List<SyncPolicy> syncPolicies = syncPolicyDao.getAllSyncPolicy(cloudId, cloudName);
		List<String> backupPolicyFilterNames = new ArrayList<String>();
		List<String> syncPolicyFilterNames = new ArrayList<String>();
		List<OfficeBackupPolicy> officeBackupPolicies = backupPolicyDao.getAllOfficePolicies(cloudId);

		List<String> officyPolicyFilterNames = new ArrayList<String>();

		// Office policies hold filter objects rather than names, so names are read from both the
		// mail and the Od inclusion lists. Example: a filter named "docs" that appears only in one
		// office policy's mail list lands here, the condition below fails, and the method returns
		// false.
		if (!CollectionUtils.isEmpty(officeBackupPolicies)) {
			for (OfficeBackupPolicy backupPolicy : officeBackupPolicies) {
				if (!CollectionUtils.isEmpty(backupPolicy.getMailInclusionFilter())) {
					for (InclusionFilter filter : backupPolicy.getMailInclusionFilter()) {
						officyPolicyFilterNames.add(filter.getFilterName());
					}
				}
				if (!CollectionUtils.isEmpty(backupPolicy.getOdInclusionFilter())) {
					for (InclusionFilter filter : backupPolicy.getOdInclusionFilter()) {
						officyPolicyFilterNames.add(filter.getFilterName());
					}
				}
			}
		}

		// Backup and sync policies already store referenced filters as plain names.
		for (BackupPolicy backupPolicy : backupPolicies) {
			for (String filter : backupPolicy.getFilterInclusionName()) {
				backupPolicyFilterNames.add(filter);
			}
		}
		for (SyncPolicy syncPolicy : syncPolicies) {
			for (String filter : syncPolicy.getFilterInclusionName()) {
				syncPolicyFilterNames.add(filter);
			}

		}
		// a filter still referenced by any backup, sync or office policy is not deleted
		if (!(!CollectionUtils.isEmpty(backupPolicyFilterNames) && backupPolicyFilterNames.contains(filterName))
				&& !(!CollectionUtils.isEmpty(syncPolicyFilterNames) && syncPolicyFilterNames.contains(filterName))
				&& !(!CollectionUtils.isEmpty(officyPolicyFilterNames) && officyPolicyFilterNames.contains(filterName))) {
			// Removal is keyed by cloudId and filter name only; cloudName is used just for the
			// audit entry.
			boolean deleted = inclusionFilterDao.removeInclusionFilter(cloudId, filterName);
			if (deleted) {
				saveStatisticToDatabase(cloudId, cloudName, "deleted filter", userName, filterName,
						PCActionTypes.FILTER_DELETE.getActionTypeValue());
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps every stored filter, in DAO order, to an element holding its name and extension names.
	 */
	@Override
	public List<InclusionFilterElement> getAllInclusionFilters(int cloudId, String cloudName) {
		List<InclusionFilter> inclusionFilterList = inclusionFilterDao.getAllInclusionFilters(cloudId, cloudName);
		List<InclusionFilterElement> elements = new ArrayList<InclusionFilterElement>();
		for (InclusionFilter inclusionFilter : inclusionFilterList) {
			InclusionFilterElement element = getInclusionFilterElement(inclusionFilter);
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Templates are read by cloudId alone, with no cloud name involved.
	 */
	@Override
	public List<FilterTemplateElement> getFilterTemplets (int cloudId) {
		List<FilterTemplate> FilterList = inclusionFilterDao.getAllFilterTemplates(cloudId);
		List<FilterTemplateElement> elements = new ArrayList<FilterTemplateElement>();
		for (FilterTemplate filter : FilterList) {
			FilterTemplateElement element = getFilterTempletElement(filter);
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * As with filters, names that have no stored template are skipped, so the result may be
	 * shorter than the list of names.
	 */
	@Override
	public List<FilterTemplateElement> getFilterTempletsByName (int cloudId, List<String> filterNames) {
		List<FilterTemplateElement> filtersList = new ArrayList<FilterTemplateElement>();
		for (String filterName : filterNames) {
			FilterTemplate filter = inclusionFilterDao.getFilterTemplateByName(cloudId, filterName);
			if(filter != null) {
				FilterTemplateElement element = getFilterTempletElement(filter);
				filtersList.add(element);
			}
		}
		return filtersList;
	}
	
	
	/**
	 * Copies only the name and the extension names; the extension names become the element's
	 * filters. A null input gives a null result.
	 */
	private InclusionFilterElement getInclusionFilterElement(InclusionFilter inclusionFilter) {
		InclusionFilterElement element = null;
		if (inclusionFilter != null) {
			element = new InclusionFilterElement();
			element.setFilterName(inclusionFilter.getFilterName());
			element.setFilters(inclusionFilter.getExtensionName());
		}
		return element;
	}
	
	
	/**
	 * Does no null check; both callers pass only templates they have already obtained from the
	 * DAO.
	 */
	private FilterTemplateElement getFilterTempletElement(FilterTemplate filter) {
		FilterTemplateElement element = new FilterTemplateElement();
		element.setFilterName(filter.getFilterName());
		element.setExtensionName(filter.getExtensionName());
		return element;
	}

}
