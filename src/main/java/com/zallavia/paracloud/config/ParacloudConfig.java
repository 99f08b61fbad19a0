/*
 * Builds the beans the rest of the program injects: a MongoDB client from the mongo.uri setting, a
 * mapping context, and a JSON view that the bean-name resolver finds by its bean name.
 */
package com.zallavia.paracloud.config;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.zallavia.paracloud.constant.PCHelperConstant;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.view.BeanNameViewResolver;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * The one Spring configuration of the portal back end: it scans every component of the program,
 * defines the MongoDB client the DAOs read and write through, and turns on Spring MVC with Jackson.
 * The controllers answer through the view named "jsonview".
 */
@Configuration
@EnableWebMvc
@ComponentScan("com.zallavia")
public class ParacloudConfig {

	/**
	 * destroyMethod closes the client's connections when the Spring context shuts down.
	 */
	@Bean(destroyMethod = "close")
	public MongoClient mongoClient() {
		// mongo.uri is read once, when the bean is created, so a later change to the setting needs
		// a restart.
		return MongoClients.create(PCHelperConstant.getProperty("mongo.uri"));
	}

	@Bean
	public MongoMappingContext mongoMappingContext() {
		return new MongoMappingContext();
	}

	/**
	 * The bean name comes from the method name. BeanNameViewResolver matches the view names that
	 * controllers return against bean names, so renaming this method breaks the lookup of
	 * "jsonview".
	 */
	@Bean
	public MappingJackson2JsonView jsonview() {
		return new MappingJackson2JsonView();
	}

	@Bean
	public BeanNameViewResolver beanNameViewResolver() {
		return new BeanNameViewResolver();
	}
}
