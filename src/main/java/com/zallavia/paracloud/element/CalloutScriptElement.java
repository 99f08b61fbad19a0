/*
 * Holds a script's name and type together with its argument list.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CalloutScriptElement {

	private String scriptName;
	private String scriptType;
	private List<String> scriptArgs;
}
