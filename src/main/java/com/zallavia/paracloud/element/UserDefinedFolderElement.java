/*
 * Ties a folder path and its type to a device UUID and a user name.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserDefinedFolderElement {

	private String folderPath;
	private String deviceUUID;
	private String userName;
	private String folderType;
}
