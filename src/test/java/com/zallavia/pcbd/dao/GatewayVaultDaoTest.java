/*
 * Checks the DAOs for privacy gateways, MS app BluKrypt hosts, BluVaults, Mongo properties and
 * notifications in cloud 1. Gateways, hosts and vaults are upserted by name or previous host, and
 * a later save that leaves a field empty keeps the stored value. Deleting a gateway or host that a
 * policy uses returns those policies' names and keeps the record. Mongo properties and
 * notifications are updated only by id, and each cloud keeps one notifications type.
 */
package com.zallavia.pcbd.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.MongoProperties;
import com.zallavia.pcbd.domain.Notifications;
import com.zallavia.pcbd.domain.NotificationsType;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;

class GatewayVaultDaoTest extends MongoTestBase {

	@Resource
	private PrivacyGateWayDao privacyGateWayDao;
	@Resource
	private BluVaultDao bluVaultDao;
	@Resource
	private MongoPropertiesDao mongoPropertiesDao;
	@Resource
	private NotificationsDao notificationsDao;
	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * Only builds the element; the DAO stores it.
	 */
	private static PrivacyGatewayElement gateway(String name, String productType) {
		PrivacyGatewayElement element = new PrivacyGatewayElement();
		element.setGatewayName(name);
		element.setProductType(productType);
		return element;
	}

	@Test
	void gatewayUpsertsByNameAndTheHeartbeatKeepsStoredFields() {
		PrivacyGatewayElement element = gateway("pg1", "bluvault");
		// Only this first save carries component properties, and the later saves of pg1 must not
		// clear them.
		element.setComponentsProperties(Map.of("k", "v"));
		privacyGateWayDao.saveorUpdateGateway(1, element);
		// "both" replaces "bluvault", and the next save with a null product type keeps "both".
		privacyGateWayDao.saveorUpdateGateway(1, gateway("pg1", "both"));
		privacyGateWayDao.saveorUpdateGateway(1, gateway("pg1", null));
		privacyGateWayDao.saveorUpdateGateway(1, gateway("pg2", null));

		List<PrivacyGateway> gateways = privacyGateWayDao.getAllGateways(1);
		// Three saves of pg1 leave one document and pg2 adds a second; pg1 comes first in the
		// list.
		assertEquals(2, gateways.size());
		assertEquals("both", gateways.get(0).getProductType());
		assertEquals("v", gateways.get(0).getComponentsProperties().get("k"));
		assertTrue(privacyGateWayDao.isGateWayNameExist(1, "pg2"));
		assertTrue(privacyGateWayDao.getAllGateways(2).isEmpty());
	}

	@Test
	void gatewayInUseIsNotDeleted() {
		privacyGateWayDao.saveorUpdateGateway(1, gateway("pg1", "both"));
		// The stored gateway is placed in all three kinds of policy, using the mail gateway list
		// for the Office policy.
		PrivacyGateway pg = privacyGateWayDao.getPrivacyGateway(1, "pg1");
		MongoTemplate template = cloudMongoTemplates.forCloud(1);
		BackupPolicy backup = new BackupPolicy();
		backup.setPolicyName("b");
		backup.getPrivacyGateways().add(pg);
		template.save(backup);
		SyncPolicy sync = new SyncPolicy();
		sync.setPolicyName("s");
		sync.getPrivacyGateways().add(pg);
		template.save(sync);
		OfficeBackupPolicy office = new OfficeBackupPolicy();
		office.setPolicyName("o");
		office.getMailPrivacyGateways().add(pg);
		template.save(office);

		// The delete is refused and returns the names of the backup, sync and Office policies that
		// use the gateway.
		assertEquals(List.of("b", "s", "o"), privacyGateWayDao.deleteGateway(1, "pg1"));
		assertTrue(privacyGateWayDao.isGateWayNameExist(1, "pg1"));
		// Dropping the policy collections removes every reference, so the next delete succeeds and
		// returns an empty list.
		template.dropCollection(BackupPolicy.class);
		template.dropCollection(SyncPolicy.class);
		template.dropCollection(OfficeBackupPolicy.class);
		assertTrue(privacyGateWayDao.deleteGateway(1, "pg1").isEmpty());
		assertNull(privacyGateWayDao.getPrivacyGateway(1, "pg1"));
	}

	@Test
	void msAppBluKryptUpsertsByPrevhostAndIsNotDeletedInUse() {
		MSAppBluKryptElement element = new MSAppBluKryptElement();
		element.setHost("h1");
		// Without a previous host, the first save adds h1.
		privacyGateWayDao.saveorUpdateMSAppBlukrypt(1, element);
		// Naming the stored host as prevhost makes this save rename h1 to h2 instead of adding a
		// second entry.
		element.setPrevhost("h1");
		element.setHost("h2");
		privacyGateWayDao.saveorUpdateMSAppBlukrypt(1, element);
		assertEquals("h2", privacyGateWayDao.getAllMSAppBlukrypt(1).get(0).getHost());
		assertEquals(1, privacyGateWayDao.getAllMSAppBlukrypt(1).size());

		OfficeBackupPolicy office = new OfficeBackupPolicy();
		office.setPolicyName("o");
		// Stored as "H2", yet the delete for "h2" still finds this policy, so the host match
		// ignores case.
		office.setOdMsAppBluKrypt("H2");
		cloudMongoTemplates.forCloud(1).save(office);
		assertEquals(List.of("o"), privacyGateWayDao.deleteMSBluKrypt(1, "h2"));
		assertTrue(privacyGateWayDao.isMSAppBluKryptExist(1, "h2"));
	}

	@Test
	void bluVaultUpsertsByNameKeepingPropertiesAndDeletesById() {
		BluVault vault = new BluVault();
		vault.setBluVaultName("v1");
		// The property must survive the second save, whose map is empty.
		vault.getComponentsProperties().put("k", "v");
		bluVaultDao.saveBluVault(1, "", vault);
		BluVault edit = new BluVault();
		edit.setBluVaultName("v1");
		bluVaultDao.saveBluVault(1, "", edit);

		List<BluVault> vaults = bluVaultDao.getAllBluVaults(1, null);
		assertEquals(1, vaults.size());
		assertEquals("v", privacyGateWayDao.getBluVault(1, "v1").getComponentsProperties().get("k"));
		// The vault is deleted by its id as a hex string.
		bluVaultDao.deleteBluVault(1, "", vaults.get(0).getId().toHexString());
		assertFalse(bluVaultDao.isBluVaultNameExist(1, "v1"));
	}

	@Test
	void mongoPropertiesUpdateByIdOnly() {
		MongoProperties stored = new MongoProperties();
		stored.setMongoIp("a");
		cloudMongoTemplates.forCloud(1).insert(stored);
		// An update without an id writes nothing; only the update carrying the stored id changes
		// the IP to b.
		MongoProperties idLess = new MongoProperties();
		mongoPropertiesDao.updateMongoProperties(1, idLess);
		MongoProperties update = new MongoProperties();
		update.setId(stored.getId());
		update.setMongoIp("b");
		mongoPropertiesDao.updateMongoProperties(1, update);

		List<MongoProperties> all = mongoPropertiesDao.getAllMongoProperties(1);
		assertEquals(1, all.size());
		assertEquals("b", all.get(0).getMongoIp());
	}

	@Test
	void oneNotificationsTypePerCloudAndNotificationUpdateById() {
		NotificationsType type = new NotificationsType();
		type.setNotificationsType("daily");
		notificationsDao.saveNotificationsType(1, "", type);
		// Saving a second type replaces the first, so one document remains and it holds "weekly".
		type = new NotificationsType();
		type.setNotificationsType("weekly");
		notificationsDao.saveNotificationsType(1, "", type);
		assertEquals(1, cloudMongoTemplates.forCloud(1).count(new Query(), NotificationsType.class));
		assertEquals("weekly", notificationsDao.getNotifications(1, "").getNotificationsType());

		notificationsDao.saveNotifications(1, "", new Notifications());
		// The hex id picks the notification; the update changes its type without adding a
		// document.
		String id = notificationsDao.getSavedNotifications(1, "").get(0).getId().toHexString();
		Notifications update = new Notifications();
		update.setNotificationsType("alert");
		notificationsDao.updateNotification(1, "", id, update);
		assertEquals("alert", notificationsDao.getSavedNotificationsForId(1, "", id).getNotificationsType());
		assertEquals(1, notificationsDao.getSavedNotifications(1, "").size());
	}
}
