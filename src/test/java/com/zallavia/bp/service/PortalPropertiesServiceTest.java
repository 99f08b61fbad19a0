/*
 * Checks that portal component properties are read and replaced per cloud, and that branding items
 * are stored per file name and path. Properties are inserted directly. updateComponents then
 * replaces the whole map of a named component, and returns false when no component of that name
 * exists. Another cloud id sees nothing.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.BrandingItem;
import com.zallavia.paracloud.element.PortalPropertiesElement;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcbd.domain.PortalProperties;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class PortalPropertiesServiceTest extends MongoTestBase {

	@Resource private PortalPropertiesService portalPropertiesService;
	@Resource private CloudMongoTemplates cloudMongoTemplates;

	@Test
	void componentPropertiesLoadAndUpdate() {
		PortalProperties stored = new PortalProperties();
		stored.setComponentName("login");
		stored.getProperties().put("title", "Portal");
		cloudMongoTemplates.forCloud(1).insert(stored);
		PortalPropertiesElement element = new PortalPropertiesElement();
		element.setComponentName("login");
		element.setProperties(Map.of("title", "Backup", "logo", "logo.png"));

		assertEquals(Map.of("title", "Portal"), portalPropertiesService.getPortalProperties(1, "login").getProperties());
		assertTrue(portalPropertiesService.updateComponents(1, element));
		// The map must equal the element's exactly: title is overwritten and logo is added.
		assertEquals(element.getProperties(), portalPropertiesService.getPortalProperties(1, "login").getProperties());
		assertNull(portalPropertiesService.getPortalProperties(2, "login"));
		element.setComponentName("unknown");
		// An unknown component is not created by update, so it still reads back as null.
		assertFalse(portalPropertiesService.updateComponents(1, element));
		assertNull(portalPropertiesService.getPortalProperties(1, "unknown"));
	}

	@Test
	void brandingItemsAreSharedByCloudsAndReadByFileNameAndPath() {
		portalPropertiesService.saveBrandingItem(1, "/brand", "logo.png");
		// The same file saved for clouds 1 and 2 must collapse to one item, because the lookup
		// below takes no cloud id and finds one logo.png.
		portalPropertiesService.saveBrandingItem(2, "/brand", "logo.png");
		portalPropertiesService.saveBrandingItem(1, "/brand", "icon.png");
		portalPropertiesService.saveBrandingItem(1, "/other", "banner.png");

		List<BrandingItem> items = portalPropertiesService
				.getBrandingItem(List.of("logo.png", "banner.png", "unknown"), "/brand").getBrandingItems();
		assertEquals(1, items.size());
		assertEquals("/brand/logo.png", items.get(0).getFilePath() + "/" + items.get(0).getFileName());
	}
}
