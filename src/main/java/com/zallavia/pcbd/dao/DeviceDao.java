/*
 * Reads Device documents and updates fields on Device and DeviceBackupOverView documents in a
 * cloud's own database. Policy name updates fan out to every overview of a user, while version and
 * heard-time updates touch one document.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Devices of a cloud and the policy names on their backup overviews.
 */
@Repository
public class DeviceDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public Device getDeviceInfoByUUID(int cloudId, String cloudName, String deviceUUID) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("deviceUUID").is(deviceUUID)), Device.class);
	}

	/** One zero-based page of the devices, ordered by deviceName then id. */
	public List<Device> getAllWithPagination(int cloudId, int skipValue) {
		// Page size comes from PCHelperConstant.getReportDisplayRecords(); skipValue is a page
		// index, so with 20 per page, 3 skips 60 devices.
		int size = PCHelperConstant.getReportDisplayRecords();
		// Negative values clamp to 0, and the long cast keeps the product from overflowing int.
		return cloudMongoTemplates.forCloud(cloudId).find(new Query()
				.with(Sort.by("deviceName", "id")).skip((long) Math.max(skipValue, 0) * size).limit(size), Device.class);
	}

	public List<Device> findDeviceByNames(int cloudId, List<String> deviceNames) {
		// Matches any of the names; an empty list gives no devices.
		return cloudMongoTemplates.forCloud(cloudId).find(query(where("deviceName").in(deviceNames)), Device.class);
	}

	public void updatePolicyNameInDeviceBkpOverview(int cloudId, String userName, String policyName) {
		// updateMulti rewrites policyName on every overview of the user, one per device.
		cloudMongoTemplates.forCloud(cloudId).updateMulti(query(where("userName").is(userName)),
				Update.update("policyName", policyName), DeviceBackupOverView.class);
	}

	public void updateODBPolicyNameInDeviceBkpOverview(int cloudId, String userName, String policyName) {
		// Same fan-out as above, but it writes the separate odbPolicyName field.
		cloudMongoTemplates.forCloud(cloudId).updateMulti(query(where("userName").is(userName)),
				Update.update("odbPolicyName", policyName), DeviceBackupOverView.class);
	}

	public List<Device> getDevicesForUser(int cloudId, String userName) {
		return cloudMongoTemplates.forCloud(cloudId).find(query(where("userName").is(userName)), Device.class);
	}

	public DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID) {
		// Returns the first overview for the UUID, or null when there is none.
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("deviceUUID").is(deviceUUID)),
				DeviceBackupOverView.class);
	}

	public void updateLastHeardTime(int cloudId, ObjectId id, long lastHeardTime) {
		// Matches the overview by its own id, not the device's, and changes at most one document.
		cloudMongoTemplates.forCloud(cloudId).updateFirst(query(where("id").is(id)),
				Update.update("lastHeardTime", lastHeardTime), DeviceBackupOverView.class);
	}

	public void updateClientVersion(int cloudId, String deviceUUID, String clientVersion) {
		// Writes to the Device collection, unlike the overview updates, and changes only the first
		// matching UUID.
		cloudMongoTemplates.forCloud(cloudId).updateFirst(query(where("deviceUUID").is(deviceUUID)),
				Update.update("clientVersion", clientVersion), Device.class);
	}
}
