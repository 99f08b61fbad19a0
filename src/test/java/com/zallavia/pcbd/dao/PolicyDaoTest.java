/*
 * Checks the backup, Office and sync policy DAOs: lookups that miss, insert-then-update by id,
 * paging with report.display.records as the page size, blocking by policy type, version checks by
 * timestamp, device-to-policy resolution and the policies that use a filter.
 */
package com.zallavia.pcbd.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.*;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class PolicyDaoTest extends MongoTestBase {

	@Resource
	private BackupPolicyDao backupPolicyDao;
	@Resource
	private OfficeBackupPolicyDao officeDao;
	@Resource
	private SyncPolicyDao syncPolicyDao;
	@Resource
	private CloudMongoTemplates templates;

	/**
	 * Saves a backup policy with a name and last-modified timestamp in the given cloud and returns
	 * it, now holding its id.
	 */
	private BackupPolicy backup(int cloudId, String name, long modified) {
		BackupPolicy policy = new BackupPolicy();
		policy.setPolicyName(name);
		policy.setLastModifiedTimestamp(modified);
		backupPolicyDao.saveBackupPolicy(cloudId, "", policy);
		return policy;
	}

	@Test
	void missesGiveNullOrAnEmptyListAndOneOpwsIsKeptPerCloud() {
		assertNull(backupPolicyDao.getBackupPolicy(1, "", "p"));
		assertNull(officeDao.getOfficeBackupPolicy(1, "p"));
		assertTrue(syncPolicyDao.getAllSyncPolicy(1, "").isEmpty());
		// With no OPWS stored, the thread size is 0.
		assertEquals(0, backupPolicyDao.getThreadSize(1, ""));
		// Two OPWS saves leave one per cloud, so the later size, 8, is read back.
		for (long size : new long[] { 4, 8 }) {
			OPWS opws = new OPWS();
			opws.setThreadSize(size);
			backupPolicyDao.saveOPWS(1, "", opws);
		}
		assertEquals(8, backupPolicyDao.getThreadSize(1, ""));
	}

	@Test
	void saveInsertsThenUpdatesByIdAndOtherCloudsDoNotSeeIt() {
		BackupPolicy policy = backup(1, "p", 1);
		assertNotNull(policy.getId());
		policy.setLegalHoldEnabled(true);
		// The object now carries its id, so this save updates it, even with a null cloud name: the
		// count stays 1.
		backupPolicyDao.saveBackupPolicy(1, null, policy);
		assertEquals(1, backupPolicyDao.loadAllBackupPoliciesCount(1));
		assertTrue(backupPolicyDao.getBackupPolicy(1, "", "p").isLegalHoldEnabled());
		assertNull(backupPolicyDao.getBackupPolicy(2, "", "p"));
		assertTrue(backupPolicyDao.getAllBackupPolicies(2).isEmpty());
	}

	@Test
	void pagesAreOrderedByNameAndCountedWhole() {
		// Sets the page size to 2; the finally block clears it.
		System.setProperty("report.display.records", "2");
		try {
			// Inserted out of order: page 0 is a and b, page 1 is c, and the count is the whole 3.
			for (String name : new String[] { "c", "a", "b" }) {
				backup(1, name, 1);
			}
			assertEquals(List.of("a", "b"), names(backupPolicyDao.getAllBackupPoliciesByPagination(1, 0)));
			assertEquals(List.of("c"), names(backupPolicyDao.getAllBackupPoliciesByPagination(1, 1)));
			assertEquals(3, backupPolicyDao.loadAllBackupPoliciesCount(1));
		} finally {
			System.clearProperty("report.display.records");
		}
	}

	@Test
	void blockSetsTheFlagOnTheBackupSyncOrOfficePolicyOfThatName() {
		backup(1, "p", 1);
		SyncPolicy sync = new SyncPolicy();
		sync.setPolicyName("p");
		syncPolicyDao.saveSyncPolicy(1, "", sync);
		OfficeBackupPolicy office = new OfficeBackupPolicy();
		office.setPolicyName("p");
		officeDao.saveOfficeBackupPolicy(1, office);

		// The type picks the collection: "syncPolicy" blocks only the sync p. The upper-case
		// "BACKUPPOLICY" still selects the backup p.
		backupPolicyDao.blockPolicy(1, "p", "syncPolicy");
		assertTrue(syncPolicyDao.getSyncPolicy(1, "", "p").isBlocked());
		assertFalse(backupPolicyDao.getBackupPolicy(1, "", "p").isBlocked());
		backupPolicyDao.blockPolicy(1, "p", "BACKUPPOLICY");
		assertTrue(backupPolicyDao.getBackupPolicy(1, "", "p").isBlocked());
		backupPolicyDao.blockODBPolicy(1, "p");
		assertTrue(officeDao.getOfficeBackupPolicy(1, "p").isBlocked());
	}

	@Test
	void versionCheckTellsWhetherTheClientCopyIsTheLatest() {
		backup(1, "p", 100);
		// True when the client's timestamp equals the stored 100, false for 99, and null when no
		// policy has that name.
		assertTrue(backupPolicyDao.getBackupPolicy(1, "", "p", 100));
		assertFalse(backupPolicyDao.getBackupPolicy(1, "", "p", 99));
		assertNull(backupPolicyDao.getBackupPolicy(1, "", "q", 100));
	}

	@Test
	void deviceGetsItsMappedPolicyElseItsUsersPolicy() {
		// d1 has an explicit mapping to "mapped"; d2 has none and falls back to its user u's
		// policy; d3 does not exist.
		BackupPolicy mapped = backup(1, "mapped", 1);
		backup(1, "usersPolicy", 1);
		DeviceBackupPolicyMapping mapping = new DeviceBackupPolicyMapping();
		mapping.setDevice(device("d1"));
		mapping.setBackupPolicy(mapped);
		templates.forCloud(1).save(mapping);
		device("d2");
		User user = new User();
		user.setUserName("u");
		user.setPolicyName("usersPolicy");
		templates.forCloud(1).save(user);

		assertEquals("mapped", backupPolicyDao.getBackupPolicyForDevice(1, "", "d1").getPolicyName());
		assertEquals("usersPolicy", backupPolicyDao.getBackupPolicyForDevice(1, "", "d2").getPolicyName());
		assertNull(backupPolicyDao.getBackupPolicyForDevice(1, "", "d3"));
	}

	/**
	 * Saves a device owned by user u in cloud 1 and returns the saved instance.
	 */
	private Device device(String uuid) {
		Device device = new Device();
		device.setDeviceUUID(uuid);
		device.setUserName("u");
		return templates.forCloud(1).save(device);
	}

	@Test
	void policiesForAFilterAreThoseThatIncludeOrSearchWithIt() {
		InclusionFilter filter = templates.forCloud(1).save(new InclusionFilter());
		backup(1, "none", 1);
		BackupPolicy included = backup(1, "included", 1);
		included.getInclusionFilter().add(filter);
		// Saving again with the filter added updates "included", while "none" keeps no filter.
		backupPolicyDao.saveBackupPolicy(1, "", included);
		SyncPolicy searched = new SyncPolicy();
		searched.getSearchInclusionFilter().add(filter);
		syncPolicyDao.saveSyncPolicy(1, "", searched);
		// Only searched lists the filter, in its search inclusion filters; these sync policies
		// have no names, so they are compared by id.
		syncPolicyDao.saveSyncPolicy(1, "", new SyncPolicy());

		assertEquals(List.of("included"), names(backupPolicyDao.getBackupPolicyForFilterId(1, "", filter.getId())));
		assertEquals(List.of(searched.getId()), syncPolicyDao.getSyncPolicyForFilterId(1, "", filter.getId())
				.stream().map(Policy::getId).collect(Collectors.toList()));
	}

	/**
	 * Returns the policy names in list order.
	 */
	private static List<String> names(List<? extends Policy> policies) {
		return policies.stream().map(Policy::getPolicyName).collect(Collectors.toList());
	}
}
