package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BrandingItemList;
import com.zallavia.paracloud.element.PortalPropertiesElement;
import com.zallavia.pcbd.domain.PortalProperties;

import java.util.List;

/**
 * The portal's properties of a cloud, by component, and the branding items every cloud shares.
 */
public interface PortalPropertiesService {

	/** null when the cloud has no such component. */
	PortalProperties getPortalProperties(int cloudId, String componentName);

	/** The component's properties become the element's; false when the cloud has no such component. */
	boolean updateComponents(int cloudId, PortalPropertiesElement portalPropertiesElement);

	/** Records the branding file; the same name and path again is no new record. */
	void saveBrandingItem(int cloudId, String filePath, String fileName);

	/** The branding items of these file names under that path; names matching nothing are left out. */
	BrandingItemList getBrandingItem(List<String> fileNames, String filePath);
}
