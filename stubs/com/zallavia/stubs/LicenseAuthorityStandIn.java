/*
 * Stand-in for the licence authority, which cannot be had here. It refuses every licence: the
 * answer carries no cloud and is not valid, so BaseController.checkLicense rejects it (status 400).
 * Nothing makes it accept one.
 */
package com.zallavia.stubs;

import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.CloudPropertyElement;

import org.springframework.stereotype.Service;

@Service
public class LicenseAuthorityStandIn implements LicenseService {

	@Override
	public CloudLicenseTo validateLicense(String cloudName) {
		return new CloudLicenseTo();
	}

	/** The per-cloud properties from the settings: every cloud has the same. */
	@Override
	public CloudPropertyElement getCloudPropertyElement(int cloudId) {
		CloudPropertyElement element = new CloudPropertyElement();
		element.setReportRows(PCHelperConstant.getReportDisplayRecords());
		element.setMntParacloudPath(PCHelperConstant.getPropertyFileValueParacloudMountPoint() + "/");
		element.setShowLatestBkpInfo(Boolean.parseBoolean(PCHelperConstant.getProperty("show.latest.bkp.info")));
		element.setHideCompressedSize(Boolean.parseBoolean(PCHelperConstant.getProperty("hide.compressed.size")));
		return element;
	}
}
