/*
 * Loads one Properties table when the class is first used and serves typed lookups from it. A JVM
 * system property of the same name takes precedence, key by key.
 */
package com.zallavia.paracloud.constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings of the portal back end, read from paracloud.properties on the classpath. A system
 * property of the same name overrides each key.
 */
public final class PCHelperConstant {

	public enum FOLDER_TYPE {
		INCLUSION, EXCLUSION
	}

	private static final Properties PROPERTIES = new Properties();

	static {
		// A missing file leaves the table empty, so every key then resolves only through system
		// properties. A read error fails class initialisation.
		try (InputStream in = PCHelperConstant.class.getResourceAsStream("/paracloud.properties")) {
			if (in != null) {
				PROPERTIES.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private PCHelperConstant() {
	}

	public static String getProperty(String key) {
		// A key found in neither place gives null.
		return System.getProperty(key, PROPERTIES.getProperty(key));
	}

	/** The folder report files are written under, without a trailing slash. */
	public static String getPropertyFileValueParacloudMountPoint() {
		return getProperty("paracloud.mount.point");
	}

	/** Rows on one report page. */
	public static int getReportDisplayRecords() {
		// A missing or non-numeric value throws NumberFormatException; the same holds for the
		// crawl count below.
		return Integer.parseInt(getProperty("report.display.records"));
	}

	/** How many policy version checks may run at once. */
	public static int getMaxCrawlHitCount() {
		return Integer.parseInt(getProperty("max.crawl.hit.count"));
	}

	public static boolean isBrevityLogging() {
		// Boolean.parseBoolean gives false for null and for any text other than "true", ignoring
		// case.
		return Boolean.parseBoolean(getProperty("brevity.logging"));
	}

	public static boolean isHideStorageSizeInCloud() {
		return Boolean.parseBoolean(getProperty("hide.storage.size.in.cloud"));
	}
}
