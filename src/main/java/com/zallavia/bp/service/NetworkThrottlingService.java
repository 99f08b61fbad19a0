/*
 * Declares two sets of throttlings. Named throttlings of the cloud are saved and read by name;
 * those of a privacy gateway are read by gateway name, optionally by type, and deleted by throttle
 * id.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.NetworkThrottlingElement;
import com.zallavia.pcbd.domain.NetworkThrottling;

import java.util.List;

/**
 * Named network throttlings used by policies, and the throttlings of a privacy gateway.
 */
public interface NetworkThrottlingService {

	/**
	 * Saves a stored NetworkThrottling, not an element, along with the acting user.
	 */
	void saveNetworkThrottling(int cloudId, String cloudName, NetworkThrottling networkThrottling, String userName);

	NetworkThrottlingElement getNetworkThrottling(int cloudId, String cloudName, String networkThrottlingName);

	List<NetworkThrottlingElement> getAllNetworkThrottling(int cloudId, String cloudName);

	/**
	 * This form takes a list of names beside the cloud, unlike the form above it.
	 */
	List<NetworkThrottlingElement> getAllNetworkThrottling(int cloudId, String cloudName, List<String> names);

	void savePGNetworkThrottling(int cloudId, String cloudName, NetworkThrottling networkThrottling, String userName);

	List<NetworkThrottlingElement> getAllNetworkThrottlingForPG(int cloudId, String cloudName, String pgName);

	/**
	 * The throttling is deleted by its id with the acting user, not by name.
	 */
	void deletePGNetworkThrottling(int cloudId, String cloudName, String throttleId, String userName);

	List<NetworkThrottlingElement> getAllNetworkThrottlingForPGByType(int cloudId, String cloudName, String pgName,
			String type);
}
