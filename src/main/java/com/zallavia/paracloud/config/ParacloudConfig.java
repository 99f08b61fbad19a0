package com.zallavia.paracloud.config;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.zallavia.paracloud.constant.PCHelperConstant;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;

/**
 * The one Spring configuration of the portal back end: it scans every component of the program
 * and defines the MongoDB client the DAOs read and write through.
 */
@Configuration
@ComponentScan("com.zallavia")
public class ParacloudConfig {

	@Bean(destroyMethod = "close")
	public MongoClient mongoClient() {
		return MongoClients.create(PCHelperConstant.getProperty("mongo.uri"));
	}

	@Bean
	public MongoMappingContext mongoMappingContext() {
		return new MongoMappingContext();
	}
}
