/*
 * Declares the licence lookup by cloud name and the lookup of per-cloud report settings by cloud
 * id.
 */
package com.zallavia.cloud.security.service;

import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.paracloud.element.CloudPropertyElement;

/**
 * The licence check every controller starts with, and the per-cloud properties of the reports.
 */
public interface LicenseService {

	/** The licence of the cloud named in the request path; BaseController.checkLicense judges it. */
	CloudLicenseTo validateLicense(String cloudName);

	/**
	 * Takes the numeric id, unlike validateLicense, which takes the name.
	 */
	CloudPropertyElement getCloudPropertyElement(int cloudId);
}
