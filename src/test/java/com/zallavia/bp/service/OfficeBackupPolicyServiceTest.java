/*
 * Drives an office backup policy through create, edit and read. The schedule, filter and two
 * gateways are stored first so the policy can refer to them by name. The edit changes only the
 * OneDrive folder paths, and the audit must name just that field. The test then edits the stored
 * document directly, checks paging under a system property, maps a user and reads the counts and
 * the user edit elements.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.bp.EditUserBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.test.PolicyTestBase;

import org.junit.jupiter.api.Test;

class OfficeBackupPolicyServiceTest extends PolicyTestBase {

	@Resource
	private OfficeBackupPolicyService officeService;
	@Resource
	private UserBackupPolicyMappingService mappingService;

	@Test
	void saveAndEditWithTheChangedFieldsAuditedThenLoadsAndTheUsersEditElements() {
		schedule("daily");
		filter("docs");
		gateway("pg1");
		gateway("pg2");
		OfficeBackupPolicyElement element = officeElement("O");
		element.setOdBackupFolderPaths(List.of("/od/a"));
		element.setMailBackupFolderPaths(List.of("/mail/a"));
		element.setOdScheduleNames(List.of("daily"));
		element.setOdFilterInclusionName(List.of("docs"));
		element.setOdPrivacyGatewayMappingElement(gateways("pg1"));
		element.setMailPrivacyGatewayMappingElement(gateways("pg2"));
		officeService.saveBackupPolicy(1, "", element, "admin");
		// N is saved between the two saves of O, so listings hold two policies and O's edit audit
		// is the third record, at index 2.
		officeService.saveBackupPolicy(1, "", officeElement("N"), "admin");
		element.setOdBackupFolderPaths(List.of("/od/b"));
		officeService.saveBackupPolicy(1, "", element, "admin");

		OfficeBackupPolicyElement stored = officeService.getBackupPolicy(1, "", "O");
		assertEquals(List.of("/od/b"), stored.getOdBackupFolderPaths());
		assertEquals(List.of("/mail/a"), stored.getMailBackupFolderPaths());
		assertEquals(List.of("daily"), stored.getOdScheduleNames());
		assertEquals(List.of("docs"), stored.getOdFilterInclusionName());
		assertEquals(List.of("pg1"), stored.getOdPrivacyGatewayMappingElement().getPrivacyGatewayNames());
		assertEquals(List.of("pg2"), stored.getMailPrivacyGatewayMappingElement().getPrivacyGatewayNames());
		// Only odBackupFolderPaths is named because it is the one value that differs from O's
		// first save.
		assertEquals(" modified backup policy O. The changed fields are odBackupFolderPaths", actions().get(2));
		OfficeBackupPolicy document = templates.forCloud(1).findOne(query(where("policyName").is("O")), OfficeBackupPolicy.class);
		// Copies the OneDrive inclusion filter into the stored mail search filter, so the read
		// shows docs under the mail search names while the plain search name stays null.
		document.getMailSearchInclusionFilter().addAll(document.getOdInclusionFilter());
		save(document);
		stored = officeService.getBackupPolicy(1, "", "O");
		assertEquals(List.of("docs"), stored.getMailSearchFilterInclusionName());
		assertNull(stored.getSearchFilterInclusionName());
		assertNull(officeService.getBackupPolicy(1, "", "unknown"));
		assertNull(officeService.getBackupPolicyForDevice(1, "", "d1"));
		assertEquals(List.of("N", "O"), officeService.getAllBackupPolicyNames(1, ""));
		assertEquals(2, officeService.getAllBackupPolicies(1, "").size());
		assertEquals(2, officeService.getOfficeBkpPoliciesCount(1));
		// With report.display.records at 1 a page holds one policy, and page 1 must hold O. The
		// property is cleared in finally so later tests keep their page size.
		System.setProperty("report.display.records", "1");
		try {
			assertEquals("O", officeService.getAllOfficePoliciesWithPagination(1, 1).get(0).getPolicygroupName());
		} finally {
			System.clearProperty("report.display.records");
		}

		user("ann", u -> { });
		// Mapping ann to O makes O's mapped user count the string "1".
		mappingService.updateUserODBPolicys(1, List.of("ann"), "O", "admin", "o365BackupPolicy", 0);
		assertEquals("1", officeService.loadAllBackupPolicies(1).get(0).getMappedUserCount());
		EditUserBackupPolicyMappingElement edit = officeService.getBackupPolicyElements(1, List.of("ann"), null);
		assertEquals("O", edit.getUserBackupPolicyMappingElements().get(0).getOdbPolicyName());
		// Existing policies come O then N here, unlike the N, O order of the names list above.
		assertEquals(List.of("O", "N"), edit.getExistingPolicies());
	}
}
