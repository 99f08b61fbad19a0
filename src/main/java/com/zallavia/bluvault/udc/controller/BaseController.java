/*
 * Gives controllers the checks that run before a request is served and the shape of their JSON
 * replies. Each check returns a boolean and, on failure, has already set the HTTP status, so the
 * caller only has to stop. Token checks go through tokenUser, which asks AuthorizationService for
 * the token's details. Paged replies put the MetadataElement from getMetadataElement into the map
 * that toJSON builds.
 */
package com.zallavia.bluvault.udc.controller;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.User;

import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What every controller shares: the licence and token checks, which set the error status themselves,
 * and the JSON bodies of the paged endpoints.
 */
public abstract class BaseController {

	private static final Logger logger = LoggerFactory.getLogger(BaseController.class);

	/**
	 * pageLink writes this parameter first and drops any copy of it found among the request's
	 * parameters.
	 */
	private static final String PAGE_NUMBER = "pageNumber";

	@Autowired
	protected AuthorizationService authorizationService;

	/** false, with status 400, for a missing or refused licence or one without its cloud. */
	protected boolean checkLicense(CloudLicenseTo cl, HttpServletResponse response) {
		// All three failures give the same 400, so the status alone cannot tell them apart.
		if (cl == null || !cl.isValid() || cl.getCloud() == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return false;
		}
		return true;
	}

	/** false, with status 401, for a token that is not known or has no user. */
	protected boolean performAuthorization(int cloudId, String cloudName, String token, HttpServletResponse response) {
		return tokenUser(cloudId, cloudName, token, response) != null;
	}

	/** As the four-argument form; on success the token owner's properties are copied into user. */
	protected boolean performAuthorization(int cloudId, String cloudName, String token, User user,
			HttpServletResponse response) {
		User owner = tokenUser(cloudId, cloudName, token, response);
		if (owner == null) {
			return false;
		}
		// copyProperties writes each readable property of owner onto the writable property of the
		// same name in user, overwriting what the caller had there, so user must not be null.
		BeanUtils.copyProperties(owner, user);
		return true;
	}

	/** false, with status 401, unless the user exists and is active. Its one caller passes 0. */
	protected boolean checkIfUserIsValid(User user, int flag, HttpServletResponse response) {
		// A missing user and an inactive one both give 401.
		if (user == null || !user.isActive()) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return false;
		}
		return true;
	}

	protected Object toJSON(int code) {
		return toJSON(code, null, null);
	}

	protected Object toJSON(int code, Object data) {
		return toJSON(code, null, data);
	}

	protected Object toJSON(int code, MetadataElement metadata, Object data) {
		// A LinkedHashMap keeps the keys in the order code, metadata, data. metadata and data are
		// put even when null, so all three keys are always present.
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("code", code);
		json.put("metadata", metadata);
		json.put("data", data);
		return json;
	}

	/** Paging metadata of a 1-based page; the links repeat the request's parameters. */
	protected MetadataElement getMetadataElement(int rowsPerPage, int pageNumber, long totalRecords, String requestURI,
			Map<String, String[]> params) {
		MetadataElement metadata = new MetadataElement();
		metadata.totalRecords = totalRecords;
		metadata.rowsPerPage = rowsPerPage;
		metadata.pageNumber = pageNumber;
		// This is ceiling division: 45 records at 20 per page give (45 + 19) / 20 = 3 pages, and 0
		// records give 0 pages. A rowsPerPage of 0 throws ArithmeticException.
		metadata.totalPages = (totalRecords + rowsPerPage - 1) / rowsPerPage;
		// A next link appears only before the last page: page 3 of 3 gets none, and with 0 pages
		// page 1 gets none either.
		if (pageNumber < metadata.totalPages) {
			metadata.nextPage = pageLink(requestURI, params, pageNumber + 1);
		}
		// Pages are 1-based, so page 1 gets no previous link.
		if (pageNumber > 1) {
			metadata.previousPage = pageLink(requestURI, params, pageNumber - 1);
		}
		return metadata;
	}

	/** Brevity logging keeps the message to the debug log. */
	protected void printLogs(String message, boolean brevity) {
		if (brevity) {
			logger.debug(message);
		} else {
			logger.info(message);
		}
	}

	private User tokenUser(int cloudId, String cloudName, String token, HttpServletResponse response) {
		AuthorizationTokens tokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
		// An unknown token and a token without a user both end here with 401 and null, which both
		// performAuthorization forms read as failure.
		if (tokens == null || tokens.getUser() == null) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return null;
		}
		return tokens.getUser();
	}

	private static String pageLink(String requestURI, Map<String, String[]> params, int page) {
		// requestURI is appended as given, without encoding.
		StringBuilder link = new StringBuilder(requestURI).append('?').append(PAGE_NUMBER).append('=').append(page);
		params.forEach((name, values) -> {
			if (!PAGE_NUMBER.equals(name)) {
				// A parameter with several values is repeated once per value. Names and values are
				// URL-encoded as UTF-8, so a space becomes '+'.
				for (String value : values) {
					link.append('&').append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
							.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
				}
			}
		});
		return link.toString();
	}

	/**
	 * The class has getters only; getMetadataElement sets the private fields directly, as the
	 * enclosing class may.
	 */
	@Getter
	protected static class MetadataElement {
		private long totalRecords;
		private int rowsPerPage;
		private int pageNumber;
		private long totalPages;
		private String nextPage;
		private String previousPage;
	}
}
