/*
 * A named script with its type and argument list, stored on its own and referenced by backup
 * policies through DBRef.
 */
package com.zallavia.pcbd.domain;

import java.util.List;
import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class CalloutScript {

	@Id private ObjectId id;
	private String scriptName;
	private String scriptType;
	private List<String> scriptArgs;
}
