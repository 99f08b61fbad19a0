/*
 * Exercises the vault, gateway, MS app and Mongo properties services against a per-cloud store
 * reached through cloudMongoTemplates.forCloud. Each test writes through a service or straight
 * into the store, then reads back through the service to check merges, renames, refusals and audit
 * fields. Documents that a delete must notice, such as a policy holding a gateway or an office
 * policy naming a host, are stored directly, so the service has to find them itself.
 */
package com.zallavia.bp.service;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.MongoPropertiesElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.domain.*;
import com.zallavia.test.MongoTestBase;

import org.junit.jupiter.api.Test;

class GatewayAndVaultServiceTest extends MongoTestBase {

	@Resource private BluVaultMappingService bluVaultMappingService;
	@Resource private PrivacyGatewayService privacyGatewayService;
	@Resource private AuditHistoryService auditHistoryService;
	@Resource private PrivacyGateWayDao privacyGateWayDao;
	@Resource private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * Builds a vault with only its name; its components properties map starts empty and callers
	 * fill it in place.
	 */
	private static BluVault vault(String name) {
		BluVault vault = new BluVault();
		vault.setBluVaultName(name);
		return vault;
	}

	@Test
	void bluVaultSaveEditLoadExistsDeleteAndItsAuditRecord() {
		BluVault v1 = vault("v1");
		v1.getComponentsProperties().put("ip", "10.0.0.1");
		bluVaultMappingService.saveBluVault(1, "c", v1);
		// A second save under the same name updates the vault rather than adding one, and the ip
		// from the first save survives even though this element carries no properties.
		bluVaultMappingService.saveBluVault(1, "c", vault("v1"));
		// The audit record is written directly, with timestamp 7 and the ADD_PARACLOUD action type
		// value, and its fields are checked at the end.
		auditHistoryService.saveStatisticToDatabase(1, "c", "added a new paracloud ip address ", "admin", "v1",
				"Portal", 7L, PCActionTypes.ADD_PARACLOUD.getActionTypeValue());

		List<BluVaultMappingElement> vaults = bluVaultMappingService.getAllBluVaults(1, "c");
		assertEquals(1, vaults.size());
		assertEquals(Map.of("ip", "10.0.0.1"), vaults.get(0).getComponentsProperties());
		assertTrue(bluVaultMappingService.isBluVaultNameExist(1, "v1"));
		assertFalse(bluVaultMappingService.isBluVaultNameExist(1, "unknown"));
		bluVaultMappingService.deleteBluVault(1, "c", vaults.get(0).getId());
		assertTrue(bluVaultMappingService.getAllBluVaults(1, "c").isEmpty());
		AuditHistory audit = cloudMongoTemplates.forCloud(1).findAll(AuditHistory.class).get(0);
		// The joined string expects user, object, using-object, timestamp and action type in that
		// order, so the ADD_PARACLOUD value must read 11.
		assertEquals("admin v1 Portal 7 11", String.join(" ", audit.getActionByUserName(), audit.getActionOnObject(),
				audit.getActionUsingObject(), "" + audit.getTimestamp(), "" + audit.getActionType()));
	}

	/**
	 * Builds a gateway element of product type bluvault; passing null leaves its components
	 * properties unset.
	 */
	private static PrivacyGatewayElement gateway(String name, boolean active, Map<String, String> properties) {
		PrivacyGatewayElement element = new PrivacyGatewayElement();
		element.setGatewayName(name);
		element.setProductType("bluvault");
		element.setActive(active);
		element.setComponentsProperties(properties);
		return element;
	}

	@Test
	void gatewaySaveWatchdogStatusLoadDeleteAndEncryptedServerDetails() {
		assertTrue(privacyGatewayService.saveorUpdateGateway(1, gateway("pg1", true, null), "c"));
		// Both saves return true, and the second turns pg1 inactive instead of adding a second
		// pg1, as the listing below shows.
		assertTrue(privacyGatewayService.saveorUpdateGateway(1, gateway("pg1", false, null), "c"));
		// The overload without the "c" argument stores pg2, and its result is not checked.
		privacyGatewayService.saveorUpdateGateway(1, gateway("pg2", true, null));
		BackupPolicy policy = new BackupPolicy();
		policy.setPolicyName("p");
		// The policy holds the stored pg1 document, which makes pg1 in use for the checks that
		// follow.
		policy.getPrivacyGateways().add(privacyGateWayDao.getPrivacyGateway(1, "pg1"));
		cloudMongoTemplates.forCloud(1).save(policy);

		assertEquals(List.of("pg1 false", "pg2 true"), privacyGatewayService.getAllGateways(1).stream()
				.map(g -> g.getGatewayName() + " " + g.isActive()).collect(toList()));
		// The same kind of save that returned true before must now return false; the only change
		// since then is the policy that holds pg1.
		assertFalse(privacyGatewayService.saveorUpdateGateway(1, gateway("pg1", true, null), "c"));
		// Delete returns the names of the policies that still hold the gateway: p for pg1, and an
		// empty list for the unused pg2.
		assertEquals(List.of("p"), privacyGatewayService.deleteGateway(1, "pg1"));
		assertEquals(List.of(), privacyGatewayService.deleteGateway(1, "pg2"));
		assertFalse(privacyGatewayService.isGateWayNameExist(1, "pg2"));

		privacyGatewayService.saveorUpdateServerDetailsElement(1,
				gateway("pg1", true, Map.of("softwareUpdatePassword", "secret", "port", "22")));
		String stored = privacyGateWayDao.getPrivacyGateway(1, "pg1").getComponentsProperties().get("softwareUpdatePassword");
		// The stored password must be neither empty nor the plain text, while getServerDetails
		// must return the plain value.
		assertFalse(stored.isEmpty() || stored.contains("secret"));
		assertEquals(Map.of("softwareUpdatePassword", "secret", "port", "22"),
				privacyGatewayService.getServerDetails(1, "pg1").getComponentsProperties());
		// A save carrying only port changes port and keeps the earlier password, so properties
		// merge key by key instead of being replaced.
		privacyGatewayService.saveorUpdateServerDetailsElement(1, gateway("pg1", true, Map.of("port", "2222")));
		assertEquals(Map.of("softwareUpdatePassword", "secret", "port", "2222"),
				privacyGatewayService.getServerDetails(1, "pg1").getComponentsProperties());
		assertNull(privacyGatewayService.getServerDetails(1, "unknown"));
	}

	/**
	 * Builds an MS app element named ms on port 443; a non-null prevhost marks a rename from that
	 * host.
	 */
	private static MSAppBluKryptElement msApp(String host, String prevhost) {
		MSAppBluKryptElement element = new MSAppBluKryptElement();
		element.setName("ms");
		element.setHost(host);
		element.setPrevhost(prevhost);
		element.setPort("443");
		return element;
	}

	@Test
	void msAppBluKryptRenameMovesOfficePoliciesAndDeleteIsRefusedWhileUsed() {
		privacyGatewayService.saveorUpdateMSAppBlukrypt(1, msApp("h1", null), "c");
		OfficeBackupPolicy office = new OfficeBackupPolicy();
		office.setPolicyName("o");
		office.setOdMsAppBluKrypt("h1");
		cloudMongoTemplates.forCloud(1).save(office);
		// Renaming h1 to h2 also rewrites the office policy that named h1. h3 has no prevhost, so
		// it is added as a new entry.
		privacyGatewayService.saveorUpdateMSAppBlukrypt(1, msApp("h2", "h1"), "c");
		privacyGatewayService.saveorUpdateMSAppBlukrypt(1, msApp("h3", null), "c");

		assertEquals(List.of("h2", "h3"), privacyGatewayService.getAllMSAppBlukrypt(1).stream()
				.map(MSAppBluKryptElement::getHost).collect(toList()));
		assertEquals("h2", cloudMongoTemplates.forCloud(1).findAll(OfficeBackupPolicy.class).get(0).getOdMsAppBluKrypt());
		assertTrue(privacyGatewayService.isMSAppBluKryptExist(1, "h2"));
		// Deleting a host that an office policy still names returns that policy, o. The unused h3
		// returns an empty list and is removed, leaving one entry.
		assertEquals(List.of("o"), privacyGatewayService.deleteMSBluKrypt(1, "h2"));
		assertEquals(List.of(), privacyGatewayService.deleteMSBluKrypt(1, "h3"));
		assertEquals(1, privacyGatewayService.getAllMSAppBlukrypt(1).size());
	}

	@Test
	void mongoPropertiesLoadAndUpdate() {
		MongoProperties stored = new MongoProperties();
		stored.setMongoIp("10.0.0.1");
		cloudMongoTemplates.forCloud(1).save(stored);

		MongoPropertiesElement element = privacyGatewayService.getAllMongoProperties(1).get(0);
		// The element id is the stored document's id as a string; an id that cannot be read as one
		// makes the update throw BaseException.
		assertEquals(stored.getId().toString(), element.getId());
		element.setMongoIp("10.0.0.2");
		privacyGatewayService.updateMongoProperties(1, element);
		assertEquals("10.0.0.2", privacyGatewayService.getAllMongoProperties(1).get(0).getMongoIp());
		element.setId("not-an-id");
		assertThrows(BaseException.class, () -> privacyGatewayService.updateMongoProperties(1, element));
	}
}
