/*
 * Wraps a list of SyncOverviewElement items from the sync element package.
 */
package com.zallavia.paracloud.element;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SyncOverviewListElement {

	private List<SyncOverviewElement> fileElementList;
}
