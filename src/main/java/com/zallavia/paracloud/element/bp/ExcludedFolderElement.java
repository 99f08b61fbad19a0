/*
 * Holds the path of one folder as a single string field.
 */
package com.zallavia.paracloud.element.bp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExcludedFolderElement {

	private String folderPath;
}
