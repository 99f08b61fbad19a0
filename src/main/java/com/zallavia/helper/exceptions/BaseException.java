/*
 * Defines an unchecked exception that pairs a message with an HTTP status number, fixed when the
 * exception is built.
 */
package com.zallavia.helper.exceptions;

/**
 * Unchecked error of the portal services. It carries the HTTP status that the controllers answer
 * with when they forward it.
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorStatus;

	/**
	 * The status is stored as given; no range is checked.
	 */
	public BaseException(String message, int errorStatus) {
		super(message);
		this.errorStatus = errorStatus;
	}

	public int getErrorStatus() {
		return errorStatus;
	}
}
