package com.zallavia.test;

import java.net.InetSocketAddress;

import javax.annotation.Resource;

import com.mongodb.client.MongoClient;
import com.zallavia.paracloud.config.ParacloudConfig;
import com.zallavia.stubs.MongoStandIn;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

/**
 * Boots the program's Spring configuration against an in-process MongoDB stand-in on a free port.
 * Every test starts with empty databases.
 */
@SpringJUnitWebConfig(ParacloudConfig.class)
public abstract class MongoTestBase {

	static {
		InetSocketAddress address = MongoStandIn.startOnFreePort();
		System.setProperty("mongo.uri", "mongodb://127.0.0.1:" + address.getPort());
	}

	@Resource
	protected MongoClient mongoClient;

	@BeforeEach
	void dropDatabases() {
		// Every database the server lists is dropped, so no test sees documents left by an earlier
		// one, while the server and the context stay shared.
		for (String name : mongoClient.listDatabaseNames()) {
			mongoClient.getDatabase(name).drop();
		}
	}
}
