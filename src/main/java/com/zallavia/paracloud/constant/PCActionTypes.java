/*
 * Maps each audited action to the integer its audit record stores, read through
 * getActionTypeValue.
 */
package com.zallavia.paracloud.constant;

/**
 * Kinds of audited actions. The value is what an audit record stores as its action type, so each
 * constant keeps its number.
 */
public enum PCActionTypes {

	/**
	 * The numbers run from 1 to 18 without gaps. 0 is left free, and ScheduleServiceImpl writes 0
	 * for saved schedules.
	 */
	BACKUP_POLICY_CREATE(1),
	BACKUP_POLICY_UPDATE(2),
	BACKUP_POLICY_BLOCK(3),
	SYNC_POLICY_CREATE(4),
	SYNC_POLICY_UPDATE(5),
	SYNC_POLICY_BLOCK(6),
	O365_BACKUP_POLICY_BLOCK(7),
	FILTER_CREATE(8),
	FILTER_UPDATE(9),
	FILTER_DELETE(10),
	ADD_PARACLOUD(11),
	EDIT_PARACLOUD(12),
	DELETE_PARACLOUD(13),
	ADD_BLUKRYPT(14),
	EDIT_BLUKRYPT(15),
	DELETE_BLUKRYPT(16),
	DELETED_SCHEDULE(17),
	LOGIN(18);

	private final int actionTypeValue;

	PCActionTypes(int actionTypeValue) {
		this.actionTypeValue = actionTypeValue;
	}

	public int getActionTypeValue() {
		return actionTypeValue;
	}
}
