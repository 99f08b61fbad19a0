/*
 * Storage usage of a user's device: total storage as text, used storage as a long.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StorageInfoElement {

	private String totalStorage;
	private String userName;
	private String deviceName;
	private long storageUsed;
}
