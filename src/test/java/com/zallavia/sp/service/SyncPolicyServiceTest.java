/*
 * Tests SyncPolicyService against the in-memory MongoDB, with databases emptied before each test.
 * The first test creates policies that name throttling, filter and gateway records, then saves one
 * of them again with changes. It checks the stored fields, the audit text that lists the changed
 * fields, the lookups, the counts and one page of results. The second test assigns a sync policy
 * and a backup policy to a user through the mapping service. It then checks the version check and
 * that the element sent to the client carries the timestamp of the latest edit.
 */
package com.zallavia.sp.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.bp.service.BackupPolicyService;
import com.zallavia.bp.service.UserBackupPolicyMappingService;
import com.zallavia.paracloud.element.BSPrivacyGatewayElement;
import com.zallavia.paracloud.element.BluSyncGroupSyncPolicyElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.test.PolicyTestBase;

import org.junit.jupiter.api.Test;

class SyncPolicyServiceTest extends PolicyTestBase {

	@Resource
	private SyncPolicyService syncPolicyService;
	@Resource
	private BackupPolicyService backupPolicyService;
	@Resource
	private UserBackupPolicyMappingService mappingService;

	@Test
	void saveAndEditWithTheChangedFieldsAuditedThenLoadOneAllNamesAndPages() {
		// The names set on the element below refer to these cloud 1 records, so the records are
		// written first.
		throttling("slow");
		filter("docs");
		gateway("pg1");
		gateway("pg2");
		SyncPolicyElement element = syncElement("S");
		element.setNetworkThrottlingNames(List.of("slow"));
		element.setFilterInclusionName(List.of("docs"));
		element.setPrivacyGatewayMappingElement(gateways("pg1"));
		// The first save of "S" creates it. Saving the same name again below is handled as an
		// edit.
		syncPolicyService.saveSyncPolicy(1, "", element, "admin");
		// "R" is a second policy, so the name list, the counts and the one-record page below have
		// two policies to work with.
		syncPolicyService.saveSyncPolicy(1, "", syncElement("R"), "admin");
		// Between the two saves of "S" only maxVersions and the gateway mapping change, so the
		// audit entry for the edit names exactly those two fields.
		element.setMaxVersions(5);
		element.setPrivacyGatewayMappingElement(gateways("pg2"));
		syncPolicyService.saveSyncPolicy(1, "", element, "admin");

		SyncPolicyElement stored = syncPolicyService.getSyncPolicy(1, "", "S");
		assertEquals(5, stored.getMaxVersions());
		assertEquals(List.of("slow"), stored.getNetworkThrottlingNames());
		assertEquals(List.of("docs"), stored.getFilterInclusionName());
		assertEquals(List.of("pg2"), stored.getPrivacyGatewayMappingElement().getPrivacyGatewayNames());
		// Index 2 is the third audit entry: create S, create R, then edit S. The expected text is
		// exact, including its leading space and the order of the fields.
		assertEquals(" modified sync policy S. The changed fields are maxVersions, privacyGatewayMappingElement",
				actions().get(2));
		// An unknown policy name gives null rather than an exception.
		assertNull(syncPolicyService.getSyncPolicy(1, "", "unknown"));
		// The names are expected as R then S, although S was created first.
		assertEquals(List.of("R", "S"), syncPolicyService.getAllSyncPoliciyNames(1, ""));
		assertEquals(2, syncPolicyService.getAllSyncPolicies(1, "").size());
		assertEquals(2, syncPolicyService.getSyncPoliciesCount(1));
		// With one record per display page, the call with 1 as its second argument is expected to
		// return S. The finally block clears the property so later tests in the same JVM don't get
		// one-record pages.
		System.setProperty("report.display.records", "1");
		try {
			assertEquals("S", syncPolicyService.getAllSyncPoliciesWithPagination(1, 1).get(0).getPolicygroupName());
		} finally {
			System.clearProperty("report.display.records");
		}
	}

	@Test
	void versionCheckReadsTheUsersSyncTimeAndAnEditRestampsTheElementSentToTheClient() {
		// The policy saved below maps no gateway, yet the element sent to the client is expected
		// to list pg1, the only gateway record in cloud 1.
		gateway("pg1");
		syncPolicyService.saveSyncPolicy(1, "", syncElement("S"), "admin");
		backupPolicyService.saveBackupPolicy(1, "", backupElement("P"), "admin");
		// The setup does nothing; the user only needs to exist, saved active by user().
		user("ann", u -> { });
		mappingService.updateUserPolicys(1, List.of("ann"), "S", "admin", "syncPolicy", 0);
		mappingService.updateUserPolicys(1, List.of("ann"), "P", "admin", "backupPolicy", 0);
		assertTrue(syncPolicyService.isPolicyModified(1, "", "ann", 0));
		// A user name with no record gives false rather than an exception.
		assertFalse(syncPolicyService.isPolicyModified(1, "", "nobody", 0));

		// Saving "S" again with the same contents is still an edit, and it sets a new
		// last-modified timestamp on the stored policy.
		syncPolicyService.saveSyncPolicy(1, "", syncElement("S"), "admin");
		BluSyncGroupSyncPolicyElement client = syncPolicyService.getBluSyncGroupSyncPolicyElement(1, "", "ann", "d1");
		assertEquals("S", client.getPolicygroupName());
		long edited = userDao.getSyncPolicyByPolicyName(1, "S").getLastModifiedTimestamp();
		// A non-zero stamp shows that the edit set it, and the next line checks that the client
		// element carries that same value.
		assertNotEquals(0, edited);
		assertEquals(edited, client.getLastModifiedTimestamp());
		assertEquals(List.of("pg1"), client.getBSPrivacyGatewayMappingElement().getBsPrivacyGatewayElementsList()
				.stream().map(BSPrivacyGatewayElement::getName).collect(Collectors.toList()));
	}
}
