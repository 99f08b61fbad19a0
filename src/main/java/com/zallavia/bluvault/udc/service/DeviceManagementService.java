/*
 * Looks up a cloud's devices, either as portal elements or as stored Device records. It also
 * writes two things back: a device's client version and its last-heard time.
 */
package com.zallavia.bluvault.udc.service;

import java.util.List;

import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;

import org.bson.types.ObjectId;

/**
 * Devices of a cloud: lookups, the client version they run and when they were last heard from.
 */
public interface DeviceManagementService {

	/**
	 * Each stored device of the user comes back as a separate DeviceElement copy.
	 */
	List<DeviceElement> getDevicesForUser(int cloudId, String cloudName, String userName);

	/** null when no device has that UUID. */
	DeviceElement getDeviceInfo(int cloudId, String cloudName, String deviceUUID);

	/** null when no device has that UUID. */
	Device getDeviceProperties(int cloudId, String cloudName, String deviceUUID);

	/**
	 * The record is found by device UUID, whereas updateLastHeardTime is keyed by an ObjectId.
	 */
	DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID);

	/**
	 * The implementation stamps the server's current time in milliseconds; callers pass no time.
	 */
	void updateLastHeardTime(int cloudId, ObjectId deviceBackupOverViewId);

	/** Every caller passes the reported product version twice; it becomes the device's client version. */
	void updateClientVersion(int cloudId, String clientVersion, String deviceUUID, String productVersion);
}
