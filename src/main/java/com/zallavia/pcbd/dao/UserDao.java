/*
 * Queries and updates User documents, and reads backup, ODB and sync policies by name, in the
 * Mongo database of the cloud picked by cloudId. The cloudName parameters are never read. Counts
 * and pages build their filters from enabled, which turns the requested kinds into a list of
 * alternative enabled flags, while page adds a fixed sort, skip and limit. The policy-mapping
 * updates write a policy name together with its modification time in one update. The two
 * updateXxxPolicyModifiedTime methods copy a policy's lastModifiedTimestamp onto every user mapped
 * to it.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Users of a cloud, the policies mapped to them and the policy lookups the endpoints start from.
 * Pages are zero-based, ordered by userName then id.
 */
@Repository
public class UserDao {

	/**
	 * Resolves one MongoTemplate per cloud id, and every query in this class goes through it via
	 * template.
	 */
	@Resource
	private CloudMongoTemplates cloudMongoTemplates;

	public User getUserByName(int cloudId, String userName) {
		return template(cloudId).findOne(query(where("userName").is(userName)), User.class);
	}

	/** The user whose userName or e-mail is the name, ignoring case. */
	public User getUserInfoByName(int cloudId, String cloudName, String userName) {
		// Pattern.quote makes dots or brackets in the name literal, and the anchors require a
		// whole-field match. So "ann" matches "ANN" but not "anna". findOne returns a single user
		// even when the name matches one user's userName and another's email.
		Pattern name = Pattern.compile("^" + Pattern.quote(userName) + "$", Pattern.CASE_INSENSITIVE);
		return template(cloudId).findOne(
				query(new Criteria().orOperator(where("userName").regex(name), where("email").regex(name))), User.class);
	}

	public BackupPolicy getBackupPolicyByPolicyName(int cloudId, String policyName) {
		return template(cloudId).findOne(query(where("policyName").is(policyName)), BackupPolicy.class);
	}

	public OfficeBackupPolicy getOfficeBackupPolicyByPolicyName(int cloudId, String odbPolicyName) {
		return template(cloudId).findOne(query(where("policyName").is(odbPolicyName)), OfficeBackupPolicy.class);
	}

	public SyncPolicy getSyncPolicyByPolicyName(int cloudId, String syncPolicyName) {
		return template(cloudId).findOne(query(where("policyName").is(syncPolicyName)), SyncPolicy.class);
	}

	public long getBackupPolicyMappedUserCountbyPolicyName(int cloudId, String policyName) {
		return template(cloudId).count(query(where("policyName").is(policyName)), User.class);
	}

	public long getODBBackupPolicyMappedUserCountbyPolicyName(int cloudId, String policyName) {
		return template(cloudId).count(query(where("odbPolicyName").is(policyName)), User.class);
	}

	/** policyType "backupPolicy" checks the backup policy of the users, anything else the sync policy. */
	public boolean checkPolicyMappedToUsers(int cloudId, String policyName, String policyType) {
		// Only that exact word, in any case, selects policyName. A null or misspelled type falls
		// through to syncPolicyName.
		String field = "backupPolicy".equalsIgnoreCase(policyType) ? "policyName" : "syncPolicyName";
		return template(cloudId).exists(query(where(field).is(policyName)), User.class);
	}

	public boolean checkODBPolicyMappedToUsers(int cloudId, String policyName) {
		return template(cloudId).exists(query(where("odbPolicyName").is(policyName)), User.class);
	}

	public List<User> getAllReadOnlyAdmins(int cloudId) {
		return template(cloudId).find(query(where("readOnlyAdmin").is(true)), User.class);
	}

	public long countOfPresentBackupUsers(int cloudId, String cloudName, boolean active) {
		// With active true the query also requires active to be true. With active false, users of
		// any active state are counted.
		return countPresent(cloudId, active, enabled(true, false, false));
	}

	public long countOfPresentUsers(int cloudId, String cloudName, boolean active) {
		// No kinds are requested, so enabled returns an empty list and countPresent filters on
		// active alone; with active false every user of the cloud is counted.
		return countPresent(cloudId, active, enabled(false, false, false));
	}

	public long countOfPresentSyncUsers(int cloudId, String cloudName, boolean active) {
		return countPresent(cloudId, active, enabled(false, true, false));
	}

	public long countOfPresentODBBackupUsers(int cloudId, String cloudName, boolean active) {
		// The odb kind adds two alternatives, so a user counts when either onedriveBkpEnabled or
		// exchangeBkpEnabled is true.
		return countPresent(cloudId, active, enabled(false, false, true));
	}

	public List<User> getAllUsers(int cloudId, String cloudName) {
		return template(cloudId).findAll(User.class);
	}

	/** One page of the users enabled for any of the kinds asked for: backup, sync, OneDrive or Exchange. */
	public List<User> getAllUsers(int cloudId, boolean backup, boolean sync, boolean odb, int skipValue) {
		List<Criteria> any = enabled(backup, sync, odb);
		// With all three flags false there is no alternative to OR together, and Mongo rejects an
		// empty $or, so an empty list is returned without querying.
		if (any.isEmpty()) {
			return new ArrayList<>();
		}
		// The page size comes from PCHelperConstant.getReportDisplayRecords(). skipValue is a page
		// number rather than a document offset, because page multiplies it by the size.
		return page(cloudId, new Criteria().orOperator(any), skipValue, PCHelperConstant.getReportDisplayRecords());
	}

	/** One page of recordsCount users mapped to one of the policies (the ODB policy when odb). */
	public List<User> getAllUsersByPolicyNames(int cloudId, List<String> policyNames, boolean odb, int skipValue,
			int recordsCount) {
		// Unlike the other pages, the page size here is the caller's recordsCount.
		return page(cloudId, where(odb ? "odbPolicyName" : "policyName").in(policyNames), skipValue, recordsCount);
	}

	public List<User> getAllActiveUsers(int cloudId, int skipValue) {
		return page(cloudId, where("active").is(true), skipValue, PCHelperConstant.getReportDisplayRecords());
	}

	public List<User> getAllUsersForNames(int cloudId, List<String> userNames) {
		return template(cloudId).find(query(where("userName").in(userNames)), User.class);
	}

	/** null when there is no backup policy of that name. */
	public List<User> getUsersByBackupPolicyName(int cloudId, String policyName) {
		// The extra policy lookup lets callers tell a missing policy (null) from an existing
		// policy with no users (an empty list).
		if (getBackupPolicyByPolicyName(cloudId, policyName) == null) {
			return null;
		}
		return template(cloudId).find(query(where("policyName").is(policyName)), User.class);
	}

	/** null when there is no sync policy of that name. */
	public List<User> getUsersBySyncPolicyName(int cloudId, String policyName) {
		if (getSyncPolicyByPolicyName(cloudId, policyName) == null) {
			return null;
		}
		return template(cloudId).find(query(where("syncPolicyName").is(policyName)), User.class);
	}

	public void saveUser(int cloudId, String cloudName, User user) {
		template(cloudId).save(user);
	}

	/** kind "backupPolicy" or "syncPolicy": maps the user to the policy, stamped with the policy's time. */
	public void updateUserPolicy(int cloudId, String policyName, ObjectId userId, String kind, long policyTimestamp) {
		// Any other kind, including null, leaves the user unchanged. Name and time go in one
		// update, so they are written together.
		if ("backupPolicy".equals(kind)) {
			updateUser(cloudId, userId, Update.update("policyName", policyName).set("policyModifiedTime", policyTimestamp));
		} else if ("syncPolicy".equals(kind)) {
			updateUser(cloudId, userId,
					Update.update("syncPolicyName", policyName).set("syncPolicyModifiedTime", policyTimestamp));
		}
	}

	public void updateODBUserPolicy(int cloudId, String policyName, String userName) {
		// Only the name is set, with no odbPolicyModifiedTime. updateFirst changes at most one
		// user of that userName.
		template(cloudId).updateFirst(query(where("userName").is(userName)), Update.update("odbPolicyName", policyName),
				User.class);
	}

	/**
	 * kind is never read; the ODB name and time are always written.
	 */
	public void updateODBUserPolicy(int cloudId, String policyName, ObjectId userId, String kind, long policyTimestamp) {
		updateUser(cloudId, userId, Update.update("odbPolicyName", policyName).set("odbPolicyModifiedTime", policyTimestamp));
	}

	/**
	 * Stamps the users of the backup policy with its stored time (0 when there is none), so that their
	 * endpoints see the policy as modified and fetch it again.
	 */
	public void updateBackupPolicyModifiedTime(int cloudId, String policyName) {
		BackupPolicy policy = getBackupPolicyByPolicyName(cloudId, policyName);
		// The policy is read once so every user gets the same timestamp. updateMulti changes all
		// matching users, not only the first.
		template(cloudId).updateMulti(query(where("policyName").is(policyName)),
				Update.update("policyModifiedTime", policy == null ? 0L : policy.getLastModifiedTimestamp()), User.class);
	}

	/** As updateBackupPolicyModifiedTime, for the users of the sync policy. */
	public void updateSyncPolicyModifiedTime(int cloudId, String policyName) {
		SyncPolicy policy = getSyncPolicyByPolicyName(cloudId, policyName);
		template(cloudId).updateMulti(query(where("syncPolicyName").is(policyName)),
				Update.update("syncPolicyModifiedTime", policy == null ? 0L : policy.getLastModifiedTimestamp()),
				User.class);
	}

	private MongoTemplate template(int cloudId) {
		return cloudMongoTemplates.forCloud(cloudId);
	}

	private void updateUser(int cloudId, ObjectId userId, Update update) {
		// Users are matched on the userId field, not the document _id, and updateFirst changes at
		// most one of them.
		template(cloudId).updateFirst(query(where("userId").is(userId)), update, User.class);
	}

	private List<User> page(int cloudId, Criteria criteria, int page, int size) {
		// Negative pages are clamped to 0, and the cast to long before multiplying keeps page
		// times size from overflowing int; page 3 with size 50 skips 150 users. Sorting by
		// userName then userId fixes the order between calls, so that consecutive pages line up.
		Query query = query(criteria).with(Sort.by("userName", "userId")).skip((long) Math.max(page, 0) * size)
				.limit(size);
		return template(cloudId).find(query, User.class);
	}

	/** Criteria of which a user must meet one: enabled for backup, for sync, for OneDrive or Exchange. */
	private static List<Criteria> enabled(boolean backup, boolean sync, boolean odb) {
		List<Criteria> any = new ArrayList<>();
		if (backup) {
			any.add(where("backupEnabled").is(true));
		}
		if (sync) {
			any.add(where("syncEnabled").is(true));
		}
		if (odb) {
			// OneDrive and Exchange share the odb flag, so it contributes two alternatives instead
			// of one.
			any.add(where("onedriveBkpEnabled").is(true));
			any.add(where("exchangeBkpEnabled").is(true));
		}
		return any;
	}

	private long countPresent(int cloudId, boolean active, List<Criteria> any) {
		Query query = new Query();
		// The active key and the $or are separate criteria, so a counted user must meet both.
		if (active) {
			query.addCriteria(where("active").is(true));
		}
		if (!any.isEmpty()) {
			query.addCriteria(new Criteria().orOperator(any));
		}
		return template(cloudId).count(query, User.class);
	}

	public long getSyncPolicyMappedUserCountbyPolicyName(int cloudId, String policyName) {
		// Counts on syncPolicyName only, without checking that the sync policy exists, so an
		// unknown name gives 0.
		return template(cloudId).count(query(where("syncPolicyName").is(policyName)), User.class);
	}
}
