/*
 * Stores, looks up and bulk-restamps AuthorizationTokens in the cloud's own database, obtained
 * from CloudMongoTemplates.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import javax.annotation.Resource;

import com.zallavia.pcbd.domain.AuthorizationTokens;

import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Sign-in tokens of a cloud's users, each referring to its user.
 */
@Repository
public class AuthorizationTokensDao {

	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	/**
	 * save inserts a new token or replaces the stored one with the same id.
	 */
	public void saveToken(int cloudId, AuthorizationTokens tokens) {
		cloudMongoTemplates.forCloud(cloudId).save(tokens);
	}

	/**
	 * Exact match on the token field; returns null when none matches, and the first one if several
	 * do.
	 */
	public AuthorizationTokens getToken(int cloudId, String token) {
		return cloudMongoTemplates.forCloud(cloudId).findOne(query(where("token").is(token)), AuthorizationTokens.class);
	}

	/** Stamps every stored token of the cloud with the time given. */
	public void updateAllTokensTime(int cloudId, long time) {
		// An empty Query matches all tokens, so one updateMulti overwrites createdTime on every
		// one; with none stored it changes nothing.
		cloudMongoTemplates.forCloud(cloudId).updateMulti(new Query(), Update.update("createdTime", time),
				AuthorizationTokens.class);
	}
}
