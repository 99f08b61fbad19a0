/*
 * Writes the records that policies name (schedules, throttlings, filters, gateways, users,
 * devices) into cloud 1's database. It also builds policy elements in which every list field is
 * set, empty unless given. Audit entries are read back from cloud 1 so tests can check the action
 * texts in the order they were stored.
 */
package com.zallavia.test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NetworkThrottling;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;

/**
 * Records of cloud 1 that policies refer to by name, and policy elements as the portal sends them.
 */
public abstract class PolicyTestBase extends MongoTestBase {

	@Resource
	protected CloudMongoTemplates templates;
	@Resource
	protected UserDao userDao;

	/**
	 * Saves through cloud 1's template and returns the same instance, which Spring Data's save
	 * fills with its generated id when it has none.
	 */
	protected <T> T save(T document) {
		templates.forCloud(1).save(document);
		return document;
	}

	protected void schedule(String name) {
		Schedule schedule = new Schedule();
		schedule.setScheduleName(name);
		save(schedule);
	}

	protected void throttling(String name) {
		NetworkThrottling throttling = new NetworkThrottling();
		throttling.setNetworkThrottlingName(name);
		save(throttling);
	}

	protected void filter(String name) {
		InclusionFilter filter = new InclusionFilter();
		filter.setFilterName(name);
		// Every filter gets the same extension; the tests only match filters by name.
		filter.setExtensionName("pdf");
		save(filter);
	}

	protected void gateway(String name) {
		PrivacyGateway gateway = new PrivacyGateway();
		gateway.setGatewayName(name);
		save(gateway);
	}

	/**
	 * The setup consumer runs after the name and active flag are set, so it can override them. The
	 * user is stored through UserDao for cloud 1 with an empty second argument, not through the
	 * template.
	 */
	protected User user(String name, Consumer<User> setup) {
		User user = new User();
		user.setUserName(name);
		user.setActive(true);
		setup.accept(user);
		userDao.saveUser(1, "", user);
		return user;
	}

	/**
	 * Devices bypass UserDao and go straight into cloud 1's database.
	 */
	protected Device device(String uuid, String name, String userName) {
		Device device = new Device();
		device.setDeviceUUID(uuid);
		device.setDeviceName(name);
		device.setUserName(userName);
		return save(device);
	}

	protected List<AuditHistory> audits() {
		// Because each test starts with dropped databases, this holds only the current test's
		// audit entries, in the order the store returns them.
		return templates.forCloud(1).findAll(AuditHistory.class);
	}

	protected List<String> actions() {
		// Tests index this list by position, so it relies on one audit entry per save in the order
		// of saving.
		return audits().stream().map(AuditHistory::getAction).collect(Collectors.toList());
	}

	protected static PrivacyGatewayMappingElement gateways(String... names) {
		PrivacyGatewayMappingElement mapping = new PrivacyGatewayMappingElement();
		// The names are copied into an ArrayList because the list from List.of cannot be changed.
		// With no names the mapping holds an empty, changeable list.
		mapping.setPrivacyGatewayNames(new ArrayList<>(List.of(names)));
		return mapping;
	}

	/**
	 * With no folders the backup paths are an empty list, like every other list field here.
	 */
	protected static BackupPolicyElement backupElement(String name, String... folders) {
		BackupPolicyElement element = new BackupPolicyElement();
		element.setPolicygroupName(name);
		element.setBackupFolderPaths(List.of(folders));
		element.setCalloutScripts(List.of());
		element.setFilterInclusionName(List.of());
		element.setEndpointUiPreferences(List.of());
		element.setEndpointDisabledUiPreferences(List.of());
		element.setPrivacyGatewayMappingElement(gateways());
		element.setNwFromClientToPG(20);
		return element;
	}

	/**
	 * The sync element sets only the name, the filter, UI preference and gateway lists, and
	 * nwFromClientToPG. Throttling names and max versions stay unset until a test sets them.
	 */
	protected static SyncPolicyElement syncElement(String name) {
		SyncPolicyElement element = new SyncPolicyElement();
		element.setPolicygroupName(name);
		element.setFilterInclusionName(List.of());
		element.setEndpointUiPreferences(List.of());
		element.setPrivacyGatewayMappingElement(gateways());
		element.setNwFromClientToPG(20);
		return element;
	}

	/**
	 * Office policies carry two separate gateway mappings, one for the OD folders and one for
	 * mail, both empty here.
	 */
	protected static OfficeBackupPolicyElement officeElement(String name) {
		OfficeBackupPolicyElement element = new OfficeBackupPolicyElement();
		element.setPolicygroupName(name);
		element.setOdBackupFolderPaths(List.of());
		element.setMailBackupFolderPaths(List.of());
		element.setEndpointUiPreferences(List.of());
		element.setOdPrivacyGatewayMappingElement(gateways());
		element.setMailPrivacyGatewayMappingElement(gateways());
		return element;
	}
}
