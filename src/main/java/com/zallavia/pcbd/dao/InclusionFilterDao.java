/*
 * Keeps a cloud's inclusion filters and reads its filter templates, all in the cloud's own
 * database obtained from CloudMongoTemplates; filters and templates are both looked up by an exact
 * filterName.
 */
package com.zallavia.pcbd.dao;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.FilterTemplate;
import com.zallavia.pcbd.domain.InclusionFilter;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Inclusion filters of a cloud, keyed by filter name, and the filter templates offered to it.
 */
@Repository
public class InclusionFilterDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public InclusionFilter getInclusionFilter(int cloudId, String cloudName, String filterName) {
		// Null when no filter has that name.
		return cloudMongoTemplates.forCloud(cloudId).findOne(byName(filterName), InclusionFilter.class);
	}

	public void saveInclusionFilter(int cloudId, String cloudName, InclusionFilter filter) {
		// save inserts a filter without an id and replaces the stored one with the same id; it
		// does not look for an existing filter of the same name.
		cloudMongoTemplates.forCloud(cloudId).save(filter);
	}

	public List<InclusionFilter> getAllInclusionFilters(int cloudId, String cloudName) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(InclusionFilter.class);
	}

	/** Returns true when a filter of that name was deleted. */
	public boolean removeInclusionFilter(int cloudId, String filterName) {
		// Removes every filter of that name, so the result is true even when several were deleted.
		return cloudMongoTemplates.forCloud(cloudId).remove(byName(filterName), InclusionFilter.class)
				.getDeletedCount() > 0;
	}

	public List<FilterTemplate> getAllFilterTemplates(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(FilterTemplate.class);
	}

	public FilterTemplate getFilterTemplateByName(int cloudId, String filterName) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(byName(filterName), FilterTemplate.class);
	}

	private static Query byName(String filterName) {
		return new Query(Criteria.where("filterName").is(filterName));
	}
}
