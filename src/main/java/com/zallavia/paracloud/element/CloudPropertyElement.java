/*
 * Holds per-cloud report settings, as returned by LicenseService.getCloudPropertyElement.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CloudPropertyElement {

	private int reportRows;
	private String mntParacloudPath;
	private boolean showLatestBkpInfo;
	private boolean hideCompressedSize;
}
