/*
 * Holds MongoDB connection, proxy and backup settings for one record, with Lombok accessors.
 * Underscore field names pass through Lombok unchanged, so the accessors are named like
 * getBackblaze_id and the bean properties keep the underscore.
 */
package com.zallavia.paracloud.element;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MongoPropertiesElement {

	private String id;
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
