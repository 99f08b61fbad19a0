/*
 * Stand-in for the MongoDB server, which cannot be had here: mongo-java-server with its memory
 * backend speaks the MongoDB wire protocol on a loopback port. Documents live only as long as the
 * process.
 */
package com.zallavia.stubs;

import java.net.InetSocketAddress;
import java.net.URI;

import com.zallavia.paracloud.constant.PCHelperConstant;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoStandIn {

	private MongoStandIn() {
	}

	/** Binds the stand-in on the host and port of the mongo.uri setting and serves until stopped. */
	public static void main(String[] args) throws InterruptedException {
		startOnConfiguredAddress();
		Thread.currentThread().join();
	}

	/** Binds the stand-in on the host and port of the mongo.uri setting. */
	public static void startOnConfiguredAddress() {
		URI uri = URI.create(PCHelperConstant.getProperty("mongo.uri"));
		new MongoServer(new MemoryBackend()).bind(uri.getHost(), uri.getPort());
		System.out.println("MongoDB stand-in listening on " + uri.getHost() + ":" + uri.getPort());
	}

	/** Starts a stand-in on a free loopback port and returns its address. */
	public static InetSocketAddress startOnFreePort() {
		return new MongoServer(new MemoryBackend()).bind();
	}
}
