/*
 * A user account: its backup, sync and odb policy names with their modified times, the policies of
 * each kind it administers, and flags for roles and features. Lombok writes the accessors, and
 * Spring Data maps userId as the document id.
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
public class User {

	@Id private ObjectId userId;
	private String userName;
	private String email;
	private String password;
	private String policyName;
	private String syncPolicyName;
	private String odbPolicyName;
	private long policyModifiedTime;
	private long syncPolicyModifiedTime;
	private long odbPolicyModifiedTime;
	/**
	 * The three admin lists start empty rather than null.
	 */
	private List<String> backupPoliciesAdmin = new ArrayList<>();
	private List<String> syncPoliciesAdmin = new ArrayList<>();
	private List<String> odbPoliciesAdmin = new ArrayList<>();
	private boolean active;
	private boolean admin;
	private boolean readOnlyAdmin;
	private boolean backupEnabled;
	private boolean syncEnabled;
	private boolean onedriveBkpEnabled;
	private boolean exchangeBkpEnabled;
	private boolean firstLogin;
}
