/*
 * Extends the standard javax.sql.DataSource with setters for driver class, credentials and URL. It
 * also adds tuning for idle-connection eviction, maximum wait, active and idle limits, connection
 * caching and failover. Counters of active and idle connections and a close method complete it.
 */
package com.ibm.wbe.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

public interface IDataSource extends DataSource {

	public abstract void close() throws SQLException;

	/**
	 * Re-declared with the same signature as in DataSource, so one implementation satisfies both.
	 */
	public abstract Connection getConnection() throws SQLException;

	public abstract void setDriverClassName(String driverClassName);

	public abstract void setUsername(String username);

	public abstract void setPassword(String password);

	public abstract void setUrl(String databaseURL);

	public abstract void setMinEvictableIdleTimeMillis(
			long minEvictableIdleTimeMillis);

	public abstract void setTimeBetweenEvictionRunsMillis(
			long timeBetweenEvictionRunsMillis);

	public abstract void setNumTestsPerEvictionRun(int numTestsPerEvictionRun);

	public abstract void addConnectionProperty(String property, String value);
	
	/**
	 * Only the four cache and failover setters declare SQLException; the other setters do not.
	 */
	public abstract void setConnectionCacheProperties(Properties cacheProperties) throws SQLException;

	public abstract void setConnectionCachingEnabled(boolean cache)
			throws SQLException;

	public abstract void setFastConnectionFailoverEnabled(boolean enabled)
			throws SQLException;

	public abstract void setConnectionCacheName(String name) throws SQLException;
	
	public abstract void setMaxWait(int maxWait);

	public abstract void setDefaultAutoCommit(boolean autoCommit);

	public abstract void setMaxActive(int maxActive);

	public abstract void setMinIdle(int minIdle);

	public abstract int getNumActive();

	public abstract int getNumIdle();
}
