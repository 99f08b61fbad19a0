/*
 * Implements BluVaultMappingService by passing saves, deletes and name checks straight to
 * BluVaultDao. Listing reads the domain objects from the DAO and copies each into a
 * BluVaultMappingElement with its id, name and component properties.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.BluVaultMappingService;
import com.zallavia.paracloud.element.BluVaultMappingElement;
import com.zallavia.pcbd.dao.BluVaultDao;
import com.zallavia.pcbd.domain.BluVault;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BluVaultMappingServiceImpl implements BluVaultMappingService {

	@Resource
	private BluVaultDao bluVaultDao;

	public void setBluVaultDao(BluVaultDao bluVaultDao) {
		this.bluVaultDao = bluVaultDao;
	}

	@Override
	public void saveBluVault(int cloudId, String cloudName, BluVault bluvaultMapping) {
		bluVaultDao.saveBluVault(cloudId, cloudName, bluvaultMapping);

	}

	@Override
	public void deleteBluVault(int cloudId, String cloudName, String ebmsId) {
		bluVaultDao.deleteBluVault(cloudId, cloudName, ebmsId);

	}

	@Override
	public List<BluVaultMappingElement> getAllBluVaults(int cloudId, String cloudName) {
		// The loop below reads the DAO result without a null check, so it must return a list; an
		// empty list yields an empty result.
		List<BluVault> ebmsMappings = bluVaultDao.getAllBluVaults(cloudId, cloudName);
		List<BluVaultMappingElement> elements = new ArrayList<BluVaultMappingElement>();
		for (BluVault ebmsMapping : ebmsMappings) {
			BluVaultMappingElement element = getBluVaultMappingElement(ebmsMapping);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Returns null for a null input, and getAllBluVaults adds whatever this returns, null
	 * included, to its list.
	 */
	private BluVaultMappingElement getBluVaultMappingElement(BluVault bluvaultMapping) {
		BluVaultMappingElement element = null;
		if (bluvaultMapping != null) {
			element = new BluVaultMappingElement();
			// The element carries the id as text, built with String.valueOf.
			element.setId(String.valueOf(bluvaultMapping.getId()));
			element.setBluVaultName(bluvaultMapping.getBluVaultName());
			element.setComponentsProperties(bluvaultMapping.getComponentsProperties());
		}
		return element;
	}

	@Override
	public boolean isBluVaultNameExist(int cloudId, String bluVaultName) {
		return bluVaultDao.isBluVaultNameExist(cloudId, bluVaultName);
	}

}
