/*
 * Connection settings kept as plain strings: a database address, proxy host, port and credentials,
 * backup and archive directories, and storage bucket settings. Field names keep their underscores,
 * so the stored keys carry them as well.
 */
package com.zallavia.pcbd.domain;

import lombok.Getter;
import lombok.Setter;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;

@Getter
@Setter
public class MongoProperties {

	@Id private ObjectId id;
	private String mongoIp;
	private String proxyHost;
	private String proxyPort;
	private String proxyUserName;
	private String proxyPassword;
	private String backupdir;
	private String archivedir;
	private String backblaze_id;
	private String application_key;
	private String backblaze_bucket;
	private String customer_name;
	private String backblaze_backup;
	private String encrypt_backup;
}
