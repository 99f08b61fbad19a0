/*
 * Holds a named filter, its type and its filter text.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InclusionFilterElement {

	private String filterName;
	private String filterType;
	private String filters;
}
