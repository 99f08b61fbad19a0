/*
 * Serves device lookups straight from DeviceDao, turning stored Device records into DeviceElement
 * copies for the portal-facing methods. The write methods supply the value the DAO stores: the
 * server's current time for last-heard, and the given client version for the device.
 */
package com.zallavia.bluvault.udc.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;

import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class DeviceManagementServiceImpl implements DeviceManagementService {

	@Resource
	private DeviceDao deviceDao;

	@Override
	public List<DeviceElement> getDevicesForUser(int cloudId, String cloudName, String userName) {
		// Each Device becomes a new DeviceElement, in the DAO's order; an empty list from the DAO
		// gives an empty list.
		return deviceDao.getDevicesForUser(cloudId, userName).stream().map(DeviceManagementServiceImpl::element)
				.collect(Collectors.toList());
	}

	@Override
	public DeviceElement getDeviceInfo(int cloudId, String cloudName, String deviceUUID) {
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, cloudName, deviceUUID);
		// A missing device stays null rather than becoming an empty element.
		return device == null ? null : element(device);
	}

	@Override
	public Device getDeviceProperties(int cloudId, String cloudName, String deviceUUID) {
		// Unlike getDeviceInfo, this returns the stored Device itself, not a copied element.
		return deviceDao.getDeviceInfoByUUID(cloudId, cloudName, deviceUUID);
	}

	@Override
	public DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID) {
		return deviceDao.getDeviceBkpOverviewForDeviceUUID(cloudId, deviceUUID);
	}

	@Override
	public void updateLastHeardTime(int cloudId, ObjectId deviceBackupOverViewId) {
		// The last-heard time is the server's clock at the moment of the call, in milliseconds
		// since the epoch.
		deviceDao.updateLastHeardTime(cloudId, deviceBackupOverViewId, System.currentTimeMillis());
	}

	@Override
	public void updateClientVersion(int cloudId, String clientVersion, String deviceUUID, String productVersion) {
		// The client version is stored under the device UUID.
		deviceDao.updateClientVersion(cloudId, deviceUUID, clientVersion);
	}

	private static DeviceElement element(Device device) {
		DeviceElement element = new DeviceElement();
		// Each property that the two classes share by name and assignable type is copied;
		// properties found only in Device are dropped.
		BeanUtils.copyProperties(device, element);
		return element;
	}
}
