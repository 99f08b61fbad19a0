/*
 * Identifies a report scheduler by id, internal name, display name and creator.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReportSchedulerElement {

	private String id;
	private String schedulerName;
	private String displayName;
	private String createdBy;
}
