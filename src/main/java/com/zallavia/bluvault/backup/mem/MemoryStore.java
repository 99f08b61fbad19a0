/*
 * Keeps process-wide values under string keys in one static map. A value stays until delete
 * removes it or the process ends, and a later add replaces it.
 */
package com.zallavia.bluvault.backup.mem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values shared by every request of this process, such as the count of policy version checks
 * running at once. Safe across threads.
 */
public final class MemoryStore {

	/**
	 * ConcurrentHashMap rejects null, so add with a null key or value, or get or delete with a
	 * null key, throws NullPointerException.
	 */
	private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

	private MemoryStore() {
	}

	public static void add(String key, Object value) {
		VALUES.put(key, value);
	}

	/** null when nothing is kept under the key. */
	public static Object get(String key) {
		return VALUES.get(key);
	}

	public static void delete(String key) {
		VALUES.remove(key);
	}
}
