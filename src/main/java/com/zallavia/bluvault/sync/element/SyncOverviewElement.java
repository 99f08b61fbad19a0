package com.zallavia.bluvault.sync.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SyncOverviewElement {


}
