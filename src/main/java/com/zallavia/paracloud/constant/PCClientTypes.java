/*
 * Maps a client name to the number a token records for that client.
 */
package com.zallavia.paracloud.constant;

/**
 * Clients that sign in to the portal back end, with the number a token records for each.
 */
public enum PCClientTypes {

	PORTAL(1),
	BLUVAULT(2),
	BLUSYNC(3);

	private final int value;

	PCClientTypes(int value) {
		this.value = value;
	}

	/**
	 * The number of a client name, ignoring case. A name that is not known counts as the portal.
	 */
	public static int getClientType(String client) {
		// A linear scan over the three constants. For example, "BluSync" matches BLUSYNC and gives
		// 3, while null or "web" falls through to 1.
		for (PCClientTypes type : values()) {
			if (type.name().equalsIgnoreCase(client)) {
				return type.value;
			}
		}
		return PORTAL.value;
	}
}
