/*
 * Covers inclusion filters. Saving under an existing name updates that filter and audits create
 * versus modify. Lookups skip unknown names, and filter templates are read separately. Delete is
 * refused while a backup policy names the filter. The policy is saved after both filters exist so
 * that its inclusion list can refer to docs.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.FilterTemplateElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.pcbd.domain.FilterTemplate;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.test.PolicyTestBase;

import org.junit.jupiter.api.Test;

class InclusionFilterServiceTest extends PolicyTestBase {

	@Resource
	private InclusionFilterService inclusionFilterService;
	@Resource
	private BackupPolicyService backupPolicyService;

	@Test
	void saveEditLoadAndFilterTemplates() {
		inclusionFilterService.saveInclusionFilter(1, "", inclusionFilter("docs", "pdf"), "admin");
		// The second save replaces the extensions of docs, so one filter remains and the actions
		// read created then modified.
		inclusionFilterService.saveInclusionFilter(1, "", inclusionFilter("docs", "pdf,doc"), "admin");
		FilterTemplate template = new FilterTemplate();
		template.setFilterName("images");
		template.setExtensionName("jpg");
		// The template is stored directly rather than through the service; getFilterTemplets reads
		// whatever templates the cloud holds.
		save(template);

		assertEquals("pdf,doc", inclusionFilterService.getInclusionFilter(1, "", "docs").getFilters());
		assertNull(inclusionFilterService.getInclusionFilter(1, "", "unknown"));
		assertEquals(1, inclusionFilterService.getAllInclusionFilters(1, "").size());
		// Lookup by names drops names that are not found, while a single unknown name yields null.
		assertEquals(List.of("docs"), names(inclusionFilterService.getInclusionFiltersByNames(1, "",
				List.of("docs", "unknown"))));
		assertEquals(List.of("created filter", "modified filter"), actions());
		assertEquals("jpg", inclusionFilterService.getFilterTemplets(1).get(0).getExtensionName());
		assertEquals(List.of("images"), inclusionFilterService.getFilterTempletsByName(1, List.of("images", "unknown"))
				.stream().map(FilterTemplateElement::getFilterName).collect(Collectors.toList()));
	}

	@Test
	void deleteIsRefusedWhileAPolicyUsesTheFilter() {
		filter("docs");
		filter("spare");
		BackupPolicyElement policy = backupElement("P");
		policy.setFilterInclusionName(List.of("docs"));
		backupPolicyService.saveBackupPolicy(1, "", policy, "admin");

		// false covers both a filter in use (docs) and a missing one (unknown), and only the
		// unused spare is removed.
		assertFalse(inclusionFilterService.deleteInclusionFilter(1, "", "docs", "admin"));
		assertTrue(inclusionFilterService.deleteInclusionFilter(1, "", "spare", "admin"));
		assertFalse(inclusionFilterService.deleteInclusionFilter(1, "", "unknown", "admin"));
		assertEquals(List.of("docs"), names(inclusionFilterService.getAllInclusionFilters(1, "")));
	}

	/**
	 * Extensions are one comma-separated string, as in "pdf,doc".
	 */
	private static InclusionFilter inclusionFilter(String name, String extensions) {
		InclusionFilter filter = new InclusionFilter();
		filter.setFilterName(name);
		filter.setExtensionName(extensions);
		return filter;
	}

	/**
	 * Keeps the order in which the service returned the filters.
	 */
	private static List<String> names(List<InclusionFilterElement> filters) {
		return filters.stream().map(InclusionFilterElement::getFilterName).collect(Collectors.toList());
	}
}
