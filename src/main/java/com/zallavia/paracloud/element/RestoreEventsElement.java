/*
 * Describes one restore event: whether it restores in place, the device UUID, and the file path
 * nested in FileElement.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RestoreEventsElement {

	private boolean inPlaceRestore;
	private String deviceUUID;
	private FileElement fileElement;

	/** The file or folder a restore event is working on. */
	@Getter
	@Setter
	public static class FileElement {
		private String fileCompletePath;
	}
}
