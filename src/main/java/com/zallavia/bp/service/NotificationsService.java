/*
 * Declares the cloud's single notifications type and its saved notifications. The type is read and
 * written per cloud, while saved notifications are listed, read, updated and deleted by id.
 */
package com.zallavia.bp.service;

import com.zallavia.paracloud.element.NotificationsTypeElement;

import java.util.List;

/**
 * The cloud's notifications type and its saved notifications.
 */
public interface NotificationsService {

	void saveNotificationsType(int cloudId, String cloudName, NotificationsTypeElement notificationsTypeElement);

	NotificationsTypeElement getNotifications(int cloudId, String cloudName);

	void saveNotifications(int cloudId, String cloudName, NotificationsTypeElement notificationsTypeElement);

	/**
	 * The lookup takes the policy name and the policy type together, both as strings.
	 */
	NotificationsTypeElement getusersListForPolicy(int cloudId, String cloudName, String policyName,
			String policyType);

	List<NotificationsTypeElement> getSavedNotifications(int cloudId, String cloudName);

	/**
	 * The notification is picked by id; its new content comes from the element.
	 */
	void updateNotification(int cloudId, String cloudName, String notificationId,
			NotificationsTypeElement notificationsTypeElement);

	void deleteSavedNotificationsById(int cloudId, String cloudName, String notificationsId);

	NotificationsTypeElement getSavedNotificationsForId(int cloudId, String cloudName, String notificationId);
}
