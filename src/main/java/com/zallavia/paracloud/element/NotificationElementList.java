/*
 * Groups notification history rows into three lists: a general list, delayed rows and rows of the
 * current batch. Each list starts empty rather than null, so callers can add to it without a null
 * check.
 */
package com.zallavia.paracloud.element;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NotificationElementList {

	private List<NotificationHistoryElement> notificationHistoryElementList = new ArrayList<>();
	private List<NotificationHistoryElement> delayedNotificationHistoryElements = new ArrayList<>();
	private List<NotificationHistoryElement> currentBatchElements = new ArrayList<>();
}
