/*
 * Keeps a cloud's notifications type and the notifications saved for it, all in the cloud's
 * database from CloudMongoTemplates. Each save of the type leaves at most one such record.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.Notifications;
import com.zallavia.pcbd.domain.NotificationsType;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * The cloud's one notifications type and its saved notifications. Notification ids arrive as the
 * ObjectId's hex string; the mapping turns them into the ObjectId.
 */
@Repository
public class NotificationsDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/** Replaces the cloud's previous notifications type. */
	public void saveNotificationsType(int cloudId, String cloudName, NotificationsType notificationsType) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		// Removing every stored type before the insert is what keeps a single record; removing
		// after would delete the new one too.
		template.remove(new Query(), NotificationsType.class);
		template.insert(notificationsType);
	}

	public NotificationsType getNotifications(int cloudId, String cloudName) {
		// Null when no type has been saved.
		return cloudMongoTemplates.forCloud(cloudId).findOne(new Query(), NotificationsType.class);
	}

	public void saveNotifications(int cloudId, String cloudName, Notifications notifications) {
		cloudMongoTemplates.forCloud(cloudId).insert(notifications);
	}

	public List<Notifications> getSavedNotifications(int cloudId, String cloudName) {
		return cloudMongoTemplates.forCloud(cloudId).findAll(Notifications.class);
	}

	/** Replaces the stored notification of that id by the given one, which takes the id. */
	public void updateNotification(int cloudId, String cloudName, String notificationId, Notifications notifications) {
		MongoTemplate template = cloudMongoTemplates.forCloud(cloudId);
		// Only an existing notification is replaced; an unknown id is ignored, so save cannot
		// create a record here.
		if (template.exists(query(where("_id").is(notificationId)), Notifications.class)) {
			// Setting the id before save makes save replace the stored record rather than insert
			// the given object as a new one.
			notifications.setId(new ObjectId(notificationId));
			template.save(notifications);
		}
	}

	public void deleteNotification(int cloudId, String cloudName, String notificationId) {
		// Removing an id that is not stored deletes nothing and raises no error.
		cloudMongoTemplates.forCloud(cloudId).remove(query(where("_id").is(notificationId)), Notifications.class);
	}

	public Notifications getSavedNotificationsForId(int cloudId, String cloudName, String notificationId) {
		return cloudMongoTemplates.forCloud(cloudId).findById(notificationId, Notifications.class);
	}
}
