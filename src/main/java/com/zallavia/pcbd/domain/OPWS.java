/*
 * A document that holds only its id and a thread size as a long.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class OPWS {

	@Id private ObjectId id;
	private long threadSize;
}
