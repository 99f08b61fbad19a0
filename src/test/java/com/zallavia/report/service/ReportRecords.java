/*
 * Builds raw BSON documents from alternating name and value arguments and inserts them through
 * CloudMongoTemplates into the database of cloud C, either by collection name or by the collection
 * a domain class maps to. on() puts owner, device name and UUID ahead of per-device fields.
 * fleet() and device() lay down the shared users and devices, and cloud() and query() build the
 * arguments the report service takes.
 */
package com.zallavia.report.service;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.zallavia.pcbd.dao.CloudMongoTemplates;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.test.MongoTestBase;

import org.bson.Document;

/**
 * Stores report records of cloud C as the agents and jobs write them: documents of the field names
 * and values given, in the collections the DAOs read.
 */
public abstract class ReportRecords extends MongoTestBase {

	protected static final int C = 7;
	/**
	 * 24L keeps the product in long arithmetic; a day is 86,400,000 ms.
	 */
	protected static final long DAY = 24L * 60 * 60 * 1000;
	/** 2024-01-01T00:00Z */
	protected static final long JAN1 = 1704067200000L;

	@Resource
	private CloudMongoTemplates templates;

	protected void put(String collection, Object... fields) {
		Document record = new Document();
		// fields must alternate name and value. An odd count makes fields[i + 1] throw
		// ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
		for (int i = 0; i < fields.length; i += 2) {
			record.append((String) fields[i], fields[i + 1]);
		}
		// A raw Document is inserted, so field names reach the store exactly as spelled, without
		// going through domain class mapping.
		templates.forCloud(C).insert(record, collection);
	}

	protected void put(Class<?> type, Object... fields) {
		// Resolves the collection a mapped domain class is stored in, so that raw records land
		// where the DAOs look for that class.
		put(templates.forCloud(C).getCollectionName(type), fields);
	}

	protected void user(String name, String policyName) {
		put(User.class, "userName", name, "policyName", policyName);
	}

	/** Users ann (policy P) and bob (policy Q); devices ann-pc, bob-srv (a server) and ann-od (OneDrive). */
	protected void fleet() {
		user("ann", "P");
		user("bob", "Q");
		device("ann-pc", "Windows 10");
		device("bob-srv", "Windows Server 2019");
		device("ann-od", "ONEDRIVE");
	}

	/** A device of the user its name starts with ("ann-pc" is ann's), its name as UUID. */
	protected void device(String name, String osType) {
		put(Device.class, on(name, "osType", osType));
	}

	/** The fields given, after the user, name and UUID of the device ("ann-pc" is ann's). */
	protected static Object[] on(String device, Object... fields) {
		Object[] all = new Object[fields.length + 6];
		// split("-")[0] gives the owner, so ann-pc yields ann; a name without a dash is its own
		// owner.
		System.arraycopy(new Object[] { "userName", device.split("-")[0], "deviceName", device, "deviceUUID", device },
				0, all, 0, 6);
		System.arraycopy(fields, 0, all, 6, fields.length);
		return all;
	}

	protected static Cloud cloud() {
		Cloud cloud = new Cloud();
		cloud.setCloudId(C);
		return cloud;
	}

	protected static ReportQueryElement query(String userName, String startDate, String endDate,
			String... policyNames) {
		ReportQueryElement query = new ReportQueryElement();
		query.setUserName(userName);
		query.setStartDate(startDate);
		query.setEndDate(endDate);
		// Policy names are appended to the query's list. Passing none leaves the list as built,
		// which the service reads as no policy filter.
		query.getPolicyNames().addAll(List.of(policyNames));
		return query;
	}

	protected static <T> List<Object> values(List<T> records, Function<T, Object> field) {
		return records.stream().map(field).collect(Collectors.toList());
	}
}
