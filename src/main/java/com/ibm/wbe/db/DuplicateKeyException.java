/*
 * An AsException subtype built from either a message or a wrapped SQLException.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;

import java.sql.SQLException;

public class DuplicateKeyException extends AsException {

	public DuplicateKeyException(String msg) {
		super(msg);
	}
	public DuplicateKeyException(SQLException se) {
		super(se);
	}

}
