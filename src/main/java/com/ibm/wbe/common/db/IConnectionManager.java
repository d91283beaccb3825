package com.ibm.wbe.common.db;

import java.sql.Connection;

/**
 * This interface defines a connection manager.
 * 
 * A connection manager is responsible to provide Connection objects on 
 * request.
 */
public interface IConnectionManager {
	
	public Connection getConnection(String driverClassName, String url, String user, String password, String options) throws Exception;
	public Connection getConnection(String driverClassName, String url, String user, String password, String options, int loginTimeout) throws Exception;
	public void close();
	/**
	 * Once true, ConnectionFactory fails validation for every pooled connection, so none is
	 * reused.
	 */
	public boolean isClosed();
}
