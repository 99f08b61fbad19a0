/*
 * Stores per-cloud notification settings, converting between NotificationsTypeElement and the
 * domain Notifications and NotificationsType objects with BeanUtils.copyProperties, which copies
 * only properties whose names and types match. getNotifications joins the stored notification type
 * with the names of every backup policy in the cloud. getusersListForPolicy lists the user names
 * assigned to a backup or a sync policy.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.NotificationsService;
import com.zallavia.paracloud.element.NotificationsTypeElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.NotificationsDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Notifications;
import com.zallavia.pcbd.domain.NotificationsType;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
	public class NotificationsServiceImpl implements NotificationsService{
		
		private static Logger logger = LoggerFactory.getLogger(NotificationsServiceImpl.class);
		
		@Resource
		private NotificationsDao notificationsDao;
		
		@Resource
		private BackupPolicyDao backupPolicyDao;
		
		@Resource
		private SyncPolicyDao syncPolicyDao;
		
		@Resource
		private UserDao userDao;
		
		/**
		 * These accessors let the notifications and backup policy DAOs be read or replaced outside
		 * resource injection.
		 */
		public NotificationsDao getNotificationsDao() {
			return notificationsDao;
		}

		public void setNotificationsDao(NotificationsDao notificationsDao) {
			this.notificationsDao = notificationsDao;
		}

		public BackupPolicyDao getBackupPolicyDao() {
			return backupPolicyDao;
		}

		public void setBackupPolicyDao(BackupPolicyDao backupPolicyDao) {
			this.backupPolicyDao = backupPolicyDao;
		}

		/**
		 * A fresh NotificationsType is filled from the element on every call, so properties the
		 * element lacks stay at their defaults.
		 */
		@Override
		public void saveNotificationsType(int cloudId, String cloudName,
				NotificationsTypeElement notificationsTypeElement) {	
			NotificationsType notificationsType = new NotificationsType();
			BeanUtils.copyProperties(notificationsTypeElement, notificationsType);
			notificationsDao.saveNotificationsType(cloudId,cloudName, notificationsType);
		}

		@Override
		public NotificationsTypeElement getNotifications(int cloudId, String cloudName) {
				NotificationsTypeElement notificationsTypeElement = new NotificationsTypeElement();
				// Requires a stored notification type for the cloud, because its value is read
				// straight away.
				NotificationsType notificationsType = notificationsDao.getNotifications(cloudId, cloudName);
				notificationsTypeElement.setNotificationsType(notificationsType.getNotificationsType());
				List<BackupPolicy> backupPolicies = backupPolicyDao.getAllBackupPolicies(cloudId); 	
				notificationsTypeElement = getPolicyNames(backupPolicies, notificationsTypeElement);
			return notificationsTypeElement;
		}
		
		/**
		 * Fills the given element and returns that same element, with policy names in DAO order;
		 * an empty policy list gives an empty name list.
		 */
		private NotificationsTypeElement getPolicyNames(List<BackupPolicy> backupPolicies, NotificationsTypeElement notificationsTypeElement) {
			List<String> policyNamesList = new ArrayList<>();
			for(BackupPolicy policy: backupPolicies) {
				String policyName = policy.getPolicyName();
				policyNamesList.add(policyName);
			}
			notificationsTypeElement.setPolicyNames(policyNamesList);
			return notificationsTypeElement;
		}

		@Override
		public void saveNotifications(int cloudId, String cloudName, NotificationsTypeElement notificationsTypeElement) {
			Notifications notifications =  new Notifications();
			BeanUtils.copyProperties(notificationsTypeElement, notifications);
			notificationsDao.saveNotifications(cloudId, cloudName, notifications);
			
		}

		@Override
		public NotificationsTypeElement getusersListForPolicy(int cloudId, String cloudName, String policyName,
				String policyType) {
			NotificationsTypeElement notificationsTypeElement = new NotificationsTypeElement();
			List<User> userList;
			// The match ignores case, so "BACKUPPOLICY" selects backup policies. Any other value,
			// including null, looks users up by sync policy.
			if("backupPolicy".equalsIgnoreCase(policyType)) {
				userList = userDao.getUsersByBackupPolicyName(cloudId, policyName);
			} else {
				userList = userDao.getUsersBySyncPolicyName(cloudId, policyName);
			}
				List<String>  userNames = new ArrayList<>();
				// A null user list makes the method return null, while an empty list returns an
				// element with no user names.
				if(userList!=null) {
				for (User user : userList) {
					userNames.add(user.getUserName());
				}
				notificationsTypeElement.setUserNames(userNames);
			} else {
				logger.debug("inside policy mapping null^^^^^^^^^^^^^^^^"); 
				return null;
			}
			return notificationsTypeElement;
		}

		@Override
		public List<NotificationsTypeElement> getSavedNotifications(int cloudId, String cloudName) {
				List<Notifications> notifications = notificationsDao.getSavedNotifications(cloudId,cloudName);
				List<NotificationsTypeElement> notificationsTypeElements = new ArrayList<>();
				for(Notifications notification : notifications) {
					NotificationsTypeElement notificationsTypeElement = new NotificationsTypeElement();
					BeanUtils.copyProperties(notification,notificationsTypeElement);
					// The element's id is a String, so the stored id is converted after the bulk
					// copy.
					notificationsTypeElement.setId(notification.getId().toString());
					notificationsTypeElements.add(notificationsTypeElement);
				}
				return notificationsTypeElements;
		}

		@Override
		public void updateNotification(int cloudId, String cloudName, String notificationId,
				NotificationsTypeElement notificationsTypeElement) {
			// The target id travels separately to the DAO, and the fresh Notifications carries
			// only the copied element properties.
			Notifications notifications = new Notifications();
			BeanUtils.copyProperties(notificationsTypeElement, notifications);
			notificationsDao.updateNotification(cloudId, cloudName, notificationId, notifications);
		}

		@Override
		public void deleteSavedNotificationsById(int cloudId, String cloudName, String notificationsId) {
			notificationsDao.deleteNotification(cloudId,cloudName,notificationsId);
			
		}

		@Override
		public NotificationsTypeElement getSavedNotificationsForId(int cloudId, String cloudName,
				String notificationId) {
			NotificationsTypeElement notificationsTypeElement = new NotificationsTypeElement();
			// Expects a notification with this id to exist, because its id is read right after the
			// copy.
			Notifications notifications = notificationsDao.getSavedNotificationsForId(cloudId,cloudName,notificationId);
			BeanUtils.copyProperties(notifications,notificationsTypeElement);
			notificationsTypeElement.setId(notifications.getId().toString());
			return notificationsTypeElement;
		}
	}
