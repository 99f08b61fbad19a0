/*
 * Builds and caches one MongoTemplate per database name over the single injected MongoClient, so
 * every DAO calling forCloud with the same id shares one template. Templates are created lazily on
 * first use and never evicted.
 */
package com.zallavia.pcbd.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import com.mongodb.client.MongoClient;

import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.stereotype.Component;

/**
 * Gives a DAO the template of a cloud's own database: each cloud keeps its documents in the
 * database named from its cloudId. References between documents resolve inside that database.
 */
@Component
public class CloudMongoTemplates {

	/** The database shared by every cloud (current releases). */
	static final String SHARED_DATABASE = "paracloud";

	@Resource
	private MongoClient mongoClient;

	@Resource
	private MongoMappingContext mongoMappingContext;

	/**
	 * A concurrent map, so computeIfAbsent builds each template at most once even when first calls
	 * run in parallel.
	 */
	private final Map<String, MongoTemplate> templates = new ConcurrentHashMap<>();

	public MongoTemplate forCloud(int cloudId) {
		// Cloud 7 maps to the database paracloud_7; the id is not checked, so any int gives a
		// name.
		return forDatabase(SHARED_DATABASE + "_" + cloudId);
	}

	public MongoTemplate shared() {
		return forDatabase(SHARED_DATABASE);
	}

	private MongoTemplate forDatabase(String name) {
		return templates.computeIfAbsent(name, db -> {
			// The resolver gets the same factory, which is what keeps DBRef lookups inside this
			// database.
			MongoDatabaseFactory factory = new SimpleMongoClientDatabaseFactory(mongoClient, db);
			MappingMongoConverter converter = new MappingMongoConverter(new DefaultDbRefResolver(factory),
					mongoMappingContext);
			// The converter is built by hand rather than as a bean, so this initialisation call is
			// made here.
			converter.afterPropertiesSet();
			return new MongoTemplate(factory, converter);
		});
	}
}
