/*
 * Pairs a folder path with the operating system type it goes with.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BackupFolderElement {

	private String folderPath;
	private String osType;
}
