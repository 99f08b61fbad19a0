/*
 * Finds and saves DeviceBackupPolicyMapping documents in a cloud's database.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupPolicyMapping;

import org.springframework.stereotype.Repository;

/**
 * The backup policy mapped to each device of a cloud.
 */
@Repository
public class DeviceBackupPolicyMappingDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/** The mapping that refers to the device, null for none or no device. */
	public DeviceBackupPolicyMapping getDevicePolicyMap(int cloudId, Device device) {
		if (device == null) {
			return null;
		}
		// Queries the id inside the stored device reference directly, so no Device documents are
		// loaded to find the mapping; the first match wins.
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("device.$id").is(device.getId())),
				DeviceBackupPolicyMapping.class);
	}

	public void saveDeviceBackupPolicyMapping(int cloudId, DeviceBackupPolicyMapping map) {
		// save inserts, or replaces the mapping with the same id.
		cloudMongoTemplates.forCloud(cloudId).save(map);
	}
}
