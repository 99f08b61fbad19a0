/*
 * Lists every release record from the database all clouds share, rather than from any single
 * cloud's database.
 */
package com.zallavia.pcbd.dao;

import java.util.List;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.Release;

import org.springframework.stereotype.Repository;

/**
 * Current releases, kept in the database shared by every cloud.
 */
@Repository
public class ReleaseDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public List<Release> getAllCurrentVersions() {
		return cloudMongoTemplates.shared().findAll(Release.class);
	}
}
