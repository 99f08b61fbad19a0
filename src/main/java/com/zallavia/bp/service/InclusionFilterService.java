/*
 * Declares operations for saving, reading and deleting inclusion filters by name, and for listing
 * filter templates. Every method takes an int cloud id first.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.FilterTemplateElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.pcbd.domain.InclusionFilter;

import java.util.List;

public interface InclusionFilterService {

	void saveInclusionFilter(int cloudId, String cloudName,InclusionFilter inclusionFilter, String userName);

	InclusionFilterElement getInclusionFilter(int cloudId,String cloudName, String filterName);

	List<InclusionFilterElement> getAllInclusionFilters(int cloudId, String cloudName);

	/**
	 * Returns a boolean, unlike saveInclusionFilter, which returns nothing; both take the acting
	 * user's name as their last argument.
	 */
	boolean deleteInclusionFilter(int cloudId, String cloudName, String filterName, String userName) ;

	List<InclusionFilterElement> getInclusionFiltersByNames(int cloudId,String cloudName, List<String> filterNames);

	/**
	 * Both template lookups take only the cloud id, with no cloud name.
	 */
	List<FilterTemplateElement> getFilterTemplets(int cloudId);

	List<FilterTemplateElement> getFilterTempletsByName(int cloudId, List<String> filterNames);
}
