/*
 * Contract to test the schema version as a boolean, and to update it.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;

public interface IDbSchema {
	
	public boolean CurrentSchemaVersion() throws AsException;
	
	public void updateSchemaVersion() throws AsException;
}
