/*
 * Declares operations on gateway entries, MS app entries, stored Mongo properties and server
 * details, each scoped by an int cloud id. Names and hosts serve as lookup keys for the existence
 * checks and deletes.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.MongoPropertiesElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;

import java.util.List;

public interface PrivacyGatewayService {

	List<PrivacyGatewayElement> getAllGateways(int cloudId);

	/**
	 * Of the two overloads, only this one takes the cloud name and returns a result.
	 */
	boolean saveorUpdateGateway(int cloudId, PrivacyGatewayElement gatewayElement, String cloudName);

	void saveorUpdateGateway(int cloudId, PrivacyGatewayElement gatewayElement);

	/**
	 * Returns a list of strings rather than a boolean; deleteMSBluKrypt has the same shape.
	 */
	List<String> deleteGateway(int cloudId, String gatewayName);

	boolean isGateWayNameExist(int cloudId, String gatewayName);

	/**
	 * Checks by host, while isGateWayNameExist checks by gateway name.
	 */
	boolean isMSAppBluKryptExist(int cloudId, String host);

	boolean saveorUpdateMSAppBlukrypt(int cloudId, MSAppBluKryptElement msAppBluKryptElement, String cloudName);

	List<MSAppBluKryptElement> getAllMSAppBlukrypt(int cloudId);

	List<String> deleteMSBluKrypt(int cloudId, String gatewayName);

	List<MongoPropertiesElement> getAllMongoProperties(int cloudId);

	void updateMongoProperties(int cloudId, MongoPropertiesElement mongoPropertiesElement);
	
	/**
	 * Server details share the gateway element type and are looked up by host name.
	 */
	PrivacyGatewayElement getServerDetails(int cloudId, String hostname);

	void saveorUpdateServerDetailsElement(int cloudId, PrivacyGatewayElement privacyGatewayElement);

}
