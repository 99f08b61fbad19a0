/*
 * Lists the DeviceContainer documents of one device from the cloud's own database.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.DeviceContainer;

import org.springframework.stereotype.Repository;

/**
 * The containers of a device, in stored order.
 */
@Repository
public class DeviceContainerDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public List<DeviceContainer> getAllDeviceContainers(String deviceUUID, int cloudId) {
		// Takes deviceUUID before cloudId, the reverse of the other DAO methods; no sort is
		// applied, and an unknown UUID gives an empty list.
		return cloudMongoTemplates.forCloud(cloudId).find(query(where("deviceUUID").is(deviceUUID)),
				DeviceContainer.class);
	}
}
