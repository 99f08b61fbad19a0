/*
 * Carries the installed version, the cloud validity date and the current license key, all as
 * strings.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResponseElement {

	private String zallaviaInstalledVerion;
	private String cloudValidityUntil;
	private String currentLicenseKey;
}
