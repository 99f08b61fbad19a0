/*
 * Declares the vault operations that BluVaultMappingServiceImpl carries out by delegating to a
 * DAO; every method takes an int cloud id first.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.pcbd.domain.BluVault;

import java.util.List;

public interface BluVaultMappingService {

	void saveBluVault(int cloudId, String cloudName, BluVault bluvaultMapping);

	void deleteBluVault(int cloudId, String cloudName, String bluVaultId);

	List<BluVaultMappingElement> getAllBluVaults(int cloudId, String cloudName);

	/**
	 * Unlike the other three methods, this check takes no cloud name.
	 */
	boolean isBluVaultNameExist(int cloudId, String bluVaultName);

}
