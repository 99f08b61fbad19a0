/*
 * Wraps branding items in a list that starts empty rather than null.
 */
package com.zallavia.paracloud.element;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BrandingItemList {

	private List<BrandingItem> brandingItems = new ArrayList<>();
}
