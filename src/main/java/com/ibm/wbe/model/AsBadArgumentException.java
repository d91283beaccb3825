package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;

/**
 * Thrown when parameters passed to a method are invalid.
 * 
 */

public class AsBadArgumentException extends AsException {
	/**
	 * Creates a new AsBadArgumentException object.
	 * 
	 * @param msg
	 *            The exception message
	 */

	public AsBadArgumentException(String msg) {
		// Only a message constructor exists, so no cause or message number can be attached.
		super(msg);
	}
}
