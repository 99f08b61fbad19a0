/*
 * Reads a component's portal properties and replaces them in one write, in the cloud's own
 * database. Branding items are recorded in a collection of the database every cloud shares.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.BrandingItem;
import com.zallavia.pcbd.domain.PortalProperties;

import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * The portal's properties of a cloud, one record per component, and the branding items (file name
 * and path) that every cloud shares.
 */
@Repository
public class PortalPropertiesDao {

	private static final String BRANDING_ITEMS = "brandingItems";

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public PortalProperties getPortalProperties(int cloudId, String componentName) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("componentName").is(componentName)),
				PortalProperties.class);
	}

	/** Replaces the properties of the component; false when there is no such component. */
	public boolean updateProperties(int cloudId, String componentName, Map<String, String> properties) {
		// The whole properties map is set, not merged, so keys missing from the argument are gone
		// afterwards. A matched component counts as success even when its values were already
		// equal.
		return cloudMongoTemplates.forCloud(cloudId).updateFirst(query(where("componentName").is(componentName)),
				Update.update("properties", properties), PortalProperties.class).getMatchedCount() > 0;
	}

	/** One record per file name and path: saving the same item again changes nothing. */
	public void saveBrandingItem(String filePath, String fileName) {
		// Upsert on both fields: a match gets the same values again, and no match inserts a record
		// holding them.
		cloudMongoTemplates.shared().upsert(query(where("filePath").is(filePath).and("fileName").is(fileName)),
				Update.update("filePath", filePath).set("fileName", fileName), BRANDING_ITEMS);
	}

	public List<BrandingItem> getBrandingItems(List<String> fileNames, String filePath) {
		// Returns only items under that exact path whose name is in the list; an empty list
		// matches nothing.
		return cloudMongoTemplates.shared().find(query(where("filePath").is(filePath).and("fileName").in(fileNames)),
				BrandingItem.class, BRANDING_ITEMS);
	}
}
