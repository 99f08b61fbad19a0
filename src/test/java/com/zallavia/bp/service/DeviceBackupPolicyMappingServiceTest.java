/*
 * Checks that mapping devices to a backup policy changes only devices already stored, writes an
 * audit entry naming the device, and shows up in the mapping list, the name filter and the
 * container lookup. The policy is saved first so the mapping can find it by name. The container is
 * saved last so the policy's folders can be read back through it.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.bp.EditDeviceBackupPolicyMappingElement;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.DeviceContainer;
import com.zallavia.test.PolicyTestBase;

import org.junit.jupiter.api.Test;

class DeviceBackupPolicyMappingServiceTest extends PolicyTestBase {

	@Resource
	private DeviceBackupPolicyMappingService deviceMappingService;
	@Resource
	private BackupPolicyService backupPolicyService;

	@Test
	void mapsKnownDevicesToThePolicyWithAnAuditEntryAndListsTheMappings() {
		backupPolicyService.saveBackupPolicy(1, "", backupElement("P", "/docs"), "admin");
		device("d1", "laptop", "ann");
		device("d2", "desk", "ann");
		// The null result is asserted even though one UUID is unknown; only d1 gets the policy,
		// and d2 and unknown stay unmapped.
		assertNull(deviceMappingService.saveDevicePolicies(1, "", List.of("d1", "unknown"), "P", "admin"));

		assertEquals("P", deviceMappingService.getDeviceBackupPolicy(1, "", "d1", "ann").getPolicyName());
		assertNull(deviceMappingService.getDeviceBackupPolicy(1, "", "d2", "ann"));
		assertNull(deviceMappingService.getDeviceBackupPolicy(1, "", "unknown", "ann"));
		assertEquals("P", backupPolicyService.getBackupPolicyForDevice(1, "", "d1").getPolicygroupName());
		EditDeviceBackupPolicyMappingElement all = deviceMappingService.getAllDeviceBackupPolicyMapings(1, "", 0, null);
		// Entries come ordered by device name, and an unmapped device shows an empty policy name
		// after the colon.
		assertEquals(List.of("desk:", "laptop:P"), all.getDeviceBackupPolicyMappingElements().stream()
				.map(e -> e.getDeviceName() + ":" + e.getPolicyName()).collect(Collectors.toList()));
		assertEquals(List.of("P"), all.getExistingPolicies());
		assertEquals(1, deviceMappingService.getAllDeviceBackupPolicyMapings(1, "", 0, List.of("laptop"))
				.getDeviceBackupPolicyMappingElements().size());
		// Index 1 is the second audit record, the one the mapping wrote after the policy save.
		AuditHistory audit = audits().get(1);
		assertEquals("policy P assigned to ", audit.getAction());
		assertEquals("laptop", audit.getActionOnObject());

		DeviceContainer container = new DeviceContainer();
		container.setDeviceUUID("d1");
		// The container holds the stored policy, so the /docs path given at policy save must come
		// back through it.
		container.setBackupPolicy(backupPolicyService.getBackupPolicy(1, "P"));
		save(container);
		assertEquals("/docs", deviceMappingService.getDeviceContainerGroupPolicyElement(1, "", "d1", "ann")
				.getBluSyncGroupPolicyElement().get(0).getBackupFolderPaths().get(0).getFolderPath());
	}
}
