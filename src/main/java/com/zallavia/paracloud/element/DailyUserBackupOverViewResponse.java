/*
 * Wraps the daily per-user backup rows returned as one answer.
 */
package com.zallavia.paracloud.element;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DailyUserBackupOverViewResponse {

	private List<DailyUserBackupOverViewElement> overview;
}
