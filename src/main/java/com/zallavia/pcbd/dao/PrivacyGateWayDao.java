/*
 * Maintains a cloud's privacy gateways, MS-app BluKrypts and vault details in the cloud's
 * database. Saving merges an incoming element into the stored record found by name or host, so the
 * stored id stays the same across updates. Deleting first scans the cloud's backup, sync and
 * Office policies for references. A gateway is looked for inside the policies' gateway lists, and
 * a BluKrypt by the host string an Office policy names. The remove runs only when that scan finds
 * nothing.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.MSAppBluKrypt;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcsd.domain.SyncPolicy;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

/**
 * Privacy gateways (keyed by gatewayName), MS-app BluKrypts (keyed by host) and the vault details
 * the server-details calls read and write. A delete is refused while a policy still uses the record:
 * the names of those policies come back and nothing is deleted.
 */
@Repository
public class PrivacyGateWayDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public List<PrivacyGateway> getAllGateways(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(PrivacyGateway.class);
	}

	/**
	 * Upsert by gatewayName. An element with only a name (no type, no product type) is the gateway's
	 * own heartbeat: it adds a missing gateway and leaves a stored one as it is.
	 */
	public void saveorUpdateGateway(int cloudId, PrivacyGatewayElement element) {
		PrivacyGateway gateway = getPrivacyGateway(cloudId, element.getGatewayName());
		// A heartbeat for a gateway not yet stored still falls through and creates it.
		if (gateway != null && element.getType() == null && element.getProductType() == null) {
			return;
		}
		if (gateway == null) {
			// A new gateway gets its name here; a stored one keeps its name and id, so save
			// replaces it.
			gateway = new PrivacyGateway();
			gateway.setGatewayName(element.getGatewayName());
		}
		// Type, product type, thread count and active flag are always overwritten from the
		// element, null included. Component properties are replaced only when the element carries
		// some, so a null keeps the stored ones.
		gateway.setType(element.getType());
		gateway.setProductType(element.getProductType());
		gateway.setNoOfThreadsUsed(element.getNoOfThreadsUsed());
		gateway.setActive(element.isActive());
		if (element.getComponentsProperties() != null) {
			gateway.setComponentsProperties(element.getComponentsProperties());
		}
		saveGateway(cloudId, gateway);
	}

	public List<String> deleteGateway(int cloudId, String gatewayName) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		List<String> policyNames = new ArrayList<>();
		// A name is added once per referring policy; policies of different kinds with the same
		// name give that name more than once.
		for (BackupPolicy policy : template.findAll(BackupPolicy.class)) {
			if (holds(policy.getPrivacyGateways(), gatewayName)) {
				policyNames.add(policy.getPolicyName());
			}
		}
		for (SyncPolicy policy : template.findAll(SyncPolicy.class)) {
			if (holds(policy.getPrivacyGateways(), gatewayName)) {
				policyNames.add(policy.getPolicyName());
			}
		}
		for (OfficeBackupPolicy policy : template.findAll(OfficeBackupPolicy.class)) {
			if (holds(policy.getOdPrivacyGateways(), gatewayName)
					|| holds(policy.getMailPrivacyGateways(), gatewayName)) {
				policyNames.add(policy.getPolicyName());
			}
		}
		// Only an empty list means the remove ran, and it deletes every gateway of that name.
		if (policyNames.isEmpty()) {
			template.remove(query(where("gatewayName").is(gatewayName)), PrivacyGateway.class);
		}
		return policyNames;
	}

	/** Whether the list (whose entries may read back null) holds a gateway of that name. */
	private static boolean holds(List<PrivacyGateway> gateways, String gatewayName) {
		// A null list or null entries never match. gatewayName must not be null, since equals is
		// called on it.
		return gateways != null && gateways.stream()
				.anyMatch(gateway -> gateway != null && gatewayName.equals(gateway.getGatewayName()));
	}

	public boolean isGateWayNameExist(int cloudId, String gatewayName) {
		return cloudMongoTemplates.forCloud(cloudId).exists(query(where("gatewayName").is(gatewayName)),
				PrivacyGateway.class);
	}

	/** The callers pass the host. */
	public boolean isMSAppBluKryptExist(int cloudId, String host) {
		return findMSAppBluKrypt(cloudMongoTemplates.forCloud(cloudId), host) != null;
	}

	/** Updates the record of the previous host (a rename), else the one of the host, else inserts. */
	public void saveorUpdateMSAppBlukrypt(int cloudId, MSAppBluKryptElement element) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		// Looking up the previous host first makes a rename update the old record instead of
		// adding one: prevhost a with host b turns a's record into host b. When a has no record,
		// b's is updated, and if neither exists a new record is inserted.
		MSAppBluKrypt msAppBluKrypt = element.getPrevhost() == null ? null
				: findMSAppBluKrypt(template, element.getPrevhost());
		if (msAppBluKrypt == null) {
			msAppBluKrypt = findMSAppBluKrypt(template, element.getHost());
		}
		if (msAppBluKrypt == null) {
			msAppBluKrypt = new MSAppBluKrypt();
		}
		msAppBluKrypt.setName(element.getName());
		msAppBluKrypt.setHost(element.getHost());
		msAppBluKrypt.setPort(element.getPort());
		template.save(msAppBluKrypt);
	}

	private static MSAppBluKrypt findMSAppBluKrypt(MongoTemplate template, String host) {
		return template.findOne(query(where("host").is(host)), MSAppBluKrypt.class);
	}

	public List<MSAppBluKrypt> getAllMSAppBlukrypt(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(MSAppBluKrypt.class);
	}

	/** The gatewayName is the BluKrypt's host; Office policies name it in od/mailMsAppBluKrypt. */
	public List<String> deleteMSBluKrypt(int cloudId, String gatewayName) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		List<String> policyNames = new ArrayList<>();
		for (OfficeBackupPolicy policy : template.findAll(OfficeBackupPolicy.class)) {
			// Host is compared ignoring case; a policy whose BluKrypt fields are null never
			// matches.
			if (gatewayName.equalsIgnoreCase(policy.getOdMsAppBluKrypt())
					|| gatewayName.equalsIgnoreCase(policy.getMailMsAppBluKrypt())) {
				policyNames.add(policy.getPolicyName());
			}
		}
		if (policyNames.isEmpty()) {
			// Removes every BluKrypt with this host, and only when no Office policy names it.
			template.remove(query(where("host").is(gatewayName)), MSAppBluKrypt.class);
		}
		return policyNames;
	}

	public PrivacyGateway getPrivacyGateway(int cloudId, String gatewayName) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("gatewayName").is(gatewayName)),
				PrivacyGateway.class);
	}

	public void saveGateway(int cloudId, PrivacyGateway gateway) {
		cloudMongoTemplates.forCloud(cloudId).save(gateway);
	}

	public BluVault getBluVault(int cloudId, String gatewayName) {
		// Looked up by bluVaultName, which the parameter gatewayName is matched against.
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("bluVaultName").is(gatewayName)),
				BluVault.class);
	}

	public void saveBluVault(int cloudId, BluVault bluVault) {
		cloudMongoTemplates.forCloud(cloudId).save(bluVault);
	}
}
