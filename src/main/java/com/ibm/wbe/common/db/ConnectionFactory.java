/*
 * Builds, checks and disposes the JDBC connections held by a commons-pool pool. makeObject opens a
 * driver connection with auto-commit on, sets the Oracle session timestamp format when the
 * metadata URL is Oracle's, and wraps the connection in a WrappedConnection; destroyObject closes
 * the driver connection behind such a wrapper. validateObject rejects every object once the
 * connection manager reports closed, and otherwise rejects non-wrappers and wrappers that recorded
 * a driver error.
 */
package com.ibm.wbe.common.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.pool.PoolableObjectFactory;

public class ConnectionFactory implements PoolableObjectFactory {
	private String user;
	private String password;
	private String url;
	private IConnectionManager connMgr;
	private final String ORACLE_ALTER_STMT = "alter session set nls_timestamp_format='YYYY-MM-DD HH24:MI:SS.FF1'";	
	
	public ConnectionFactory(IConnectionManager connMgr, String driverClassName, String url, String user, String password) throws Exception {
		// Loading the class lets the driver register with DriverManager, so a wrong class name
		// fails here in the constructor rather than at the first makeObject.
		Class.forName(driverClassName).newInstance();
		this.url = url;
		this.user = user;
		this.password = password;
		this.connMgr = connMgr;
	}
	
	public void activateObject(Object obj) throws Exception {
		/* Do nothing when making a connection active */
	}

	public void destroyObject(Object obj) throws Exception {
		if (obj instanceof WrappedConnection) {
			((WrappedConnection)obj).closeForReal();
		}
	}

	public Object makeObject() throws Exception {
		Statement stmt = null;
		Connection conn;
		
		if (user != null) {
			conn = DriverManager.getConnection(url, user, password);
		} else {
			conn = DriverManager.getConnection(url);
		}
		
		conn.setAutoCommit(true);
		
		try {
			final DatabaseMetaData md = conn.getMetaData();
			String dbURL = md.getURL();
			if (dbURL.startsWith("jdbc:oracle")) {
				stmt = conn.createStatement();
				stmt.execute(ORACLE_ALTER_STMT);
				stmt.close();
				stmt = null;
			}
			
		} catch (SQLException e) {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
			throw e; // report the exception to the caller
		}
		
		return new WrappedConnection(conn);
	}

	public void passivateObject(Object obj) throws Exception {
		/* Nothing to do when passivating */
	}

	public boolean validateObject(Object obj) {
		if (connMgr.isClosed()) { return false; }
		else if (obj instanceof WrappedConnection) {
			return ! ((WrappedConnection)obj).isBad();
		} else {
			return false;
		}
	}
}
