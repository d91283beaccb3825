package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;

/**
 * Thrown when a user cannot be authenticated.
 * 
 */

public class AsAuthenticationException extends AsException {
	/**
	 * Creates a new AsAuthenticationException object.
	 */

	public AsAuthenticationException() {
		// Every constructor only forwards its arguments to AsException. No state is added here.
		super();
	}

	/**
	 * Creates a new AsAuthenticationException object.
	 * 
	 * @param msg
	 *            The exception message
	 */

	public AsAuthenticationException(String msg) {
		super(msg);
	}

	/**
	 * Creates a new AsAuthenticationException object with the specified
	 * exception message number.
	 * 
	 * @param msg
	 *            The exception message
	 * @param msgNum
	 *            Number representing the exception message.
	 */

	public AsAuthenticationException(String msg, int msgNum) {
		super(msg, msgNum);
	}

	/**
	 * Creates a new AsAuthenticationException object with the specified
	 * exception message number.
	 * 
	 * @param msgNum
	 *            Number representing the exception message.
	 */

	public AsAuthenticationException(int msgNum) {
		super(msgNum);
	}

	public AsAuthenticationException(Throwable t) {
		super(t);
	}

	public AsAuthenticationException(String msg, Throwable t) {
		super(msg, t);
	}
}
