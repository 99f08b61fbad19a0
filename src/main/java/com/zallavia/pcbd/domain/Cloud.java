/*
 * One cloud: its numeric cloudId and name, licence details, the allowed counts of backup and ODB
 * backup users, and the allowed size. It also holds name-value customisations embedded in the same
 * document.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class Cloud {

	@Id private ObjectId id;
	private int cloudId;
	private String cloudName;
	private String validityPeriod;
	private String licenseKeyFileName;
	private long noOfBackupUsersAllowed;
	private long noOfOdbBackupUsersAllowed;
	private long cloudSizeAllowed;
	private List<CloudCustomisableDetails> cloudCustomisableDetails = new ArrayList<>();
}
