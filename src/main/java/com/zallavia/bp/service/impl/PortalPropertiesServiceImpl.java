/*
 * Passes portal property and branding calls straight to PortalPropertiesDao. Only getBrandingItem
 * adds work, wrapping the DAO's list in a new BrandingItemList.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.PortalPropertiesService;
import com.zallavia.paracloud.element.BrandingItemList;
import com.zallavia.paracloud.element.PortalPropertiesElement;
import com.zallavia.pcbd.dao.PortalPropertiesDao;
import com.zallavia.pcbd.domain.PortalProperties;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PortalPropertiesServiceImpl implements PortalPropertiesService {

	@Resource
	private PortalPropertiesDao portalPropertiesDao;

	@Override
	public PortalProperties getPortalProperties(int cloudId, String componentName) {
		// The DAO's result, null included, is returned as it is.
		return portalPropertiesDao.getPortalProperties(cloudId, componentName);
	}

	@Override
	public boolean updateComponents(int cloudId, PortalPropertiesElement portalPropertiesElement) {
		// Only the element's component name and properties are passed on, and the DAO's boolean
		// comes back unchanged.
		return portalPropertiesDao.updateProperties(cloudId, portalPropertiesElement.getComponentName(),
				portalPropertiesElement.getProperties());
	}

	/** Branding items are shared by every cloud, so the cloudId does not key them. */
	@Override
	public void saveBrandingItem(int cloudId, String filePath, String fileName) {
		portalPropertiesDao.saveBrandingItem(filePath, fileName);
	}

	@Override
	public BrandingItemList getBrandingItem(List<String> fileNames, String filePath) {
		// A new wrapper is made on every call, so the result is never null even when nothing
		// matches.
		BrandingItemList brandingItemList = new BrandingItemList();
		brandingItemList.setBrandingItems(portalPropertiesDao.getBrandingItems(fileNames, filePath));
		return brandingItemList;
	}
}
