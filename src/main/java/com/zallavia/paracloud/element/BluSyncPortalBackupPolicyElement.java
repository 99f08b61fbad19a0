/*
 * Holds a backup policy's size limit, filter settings and three folder lists: default,
 * user-defined and user-excluded.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BluSyncPortalBackupPolicyElement {

	private String maxSizeAllowed;
	private String filterType;
	private String fileTypes;
	private List<String> defaultFolders;
	private List<String> userDefinedFolders;
	private List<String> userExcludedFolders;
}
