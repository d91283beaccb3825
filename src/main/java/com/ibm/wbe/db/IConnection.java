package com.ibm.wbe.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Interface for database connection failover support.
 */
public interface IConnection{

	/**
	 * Initialises the class, so that failover may be requested, if a
	 * user desires it.
	 * This method shall be called after construction.
	 */
	public void init();

	/**
	 * Whether retries will be supported by the implementing DB driver.
	 * @return true if DB driver supports retry.
	 */
	public boolean retriesSupported();
	
	/**
	 * Registers the connection for failover, if the driver supports it.
	 * This method in essence tells the IConnection, that this connection 
	 * was a valid connection, and a lost connection should be seen as 
	 * starting failover.
	 * @param conn
	 * @param do_wait
	 * @throws SQLException
	 */
	public void registerForFailover(final java.sql.Connection conn, final boolean do_wait) throws SQLException;


	/**
	 * Obtains a failover connection after the SQLException <i>se</i>
	 * was encountered on the original connection.
	 * 
	 * @param host
	 * @param instanceName
	 * @param userid
	 * @param pwd 
	 * @param retry_when_alive 
	 * @param procs  
	 * @param se 
	 * @return The database connection.
	 * @throws SQLException if an exception occurs which should be
	 *                      handled up the command stack as usual.
	 */
	public abstract Connection getFailoverConnection(
		final java.lang.String host,
		final java.lang.String instanceName,
		final java.lang.String userid,
		final java.lang.String pwd,
		final boolean retry_when_alive,
		final Properties procs,
		final java.sql.SQLException se)
		throws SQLException;
}
