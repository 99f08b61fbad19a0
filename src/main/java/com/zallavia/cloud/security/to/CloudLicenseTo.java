/*
 * Carries the result of a licence check: the cloud that was found and whether its licence was
 * accepted.
 */
package com.zallavia.cloud.security.to;

import com.zallavia.pcbd.domain.Cloud;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CloudLicenseTo {

	private Cloud cloud;

	/** Whether the licence authority accepted the cloud's licence. */
	private boolean valid;
}
