/*
 * Wraps a driver Connection so that a commons-pool GenericObjectPool can lend it. close() hands
 * the wrapper back to the pool instead of closing it, while closeForReal(), called from
 * ConnectionFactory.destroyObject, closes the driver connection. Each delegating method from
 * clearWarnings through unwrap catches a driver SQLException, sets the bad flag and rethrows it,
 * and ConnectionFactory.validateObject reads isBad() to refuse such connections. setPool supplies
 * the pool that close() returns to and resets the once-per-loan closed guard.
 */
package com.ibm.wbe.common.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.commons.pool.impl.GenericObjectPool;

public class WrappedConnection implements Connection {
	/**
	 * The driver connection that every call delegates to; it stays open across loans until
	 * closeForReal.
	 */
	private Connection wrapped;
	/**
	 * The pool that close() returns this wrapper to; it is null until setPool is called.
	 */
	private GenericObjectPool pool;
	/**
	 * Becomes true on the first delegated SQLException and is never reset, so a connection that
	 * failed once stays refused by validateObject for the rest of its life.
	 */
	private boolean bad = false;
	/**
	 * Set by close(), so that later closes of the same loan do nothing; cleared by setPool when
	 * the pool lends the wrapper again.
	 */
	private boolean closed = false;
	
	public WrappedConnection(Connection conn) {
		this.wrapped = conn;
	}

	/**
	 * Resetting closed lets the next borrower's close() return the wrapper again; without the
	 * reset, a reused wrapper would never go back to the pool.
	 */
	public void setPool(GenericObjectPool pool) {
		this.pool = pool;
		this.closed = false;
	}
	
	/**
	 * Closes the driver connection itself and bypasses the pool, so the wrapper can no longer run
	 * SQL afterwards.
	 */
	public void closeForReal() throws SQLException {
		wrapped.close();
	}
	
	public boolean isBad() {
		return bad;
	}

	/**
	 * Same pattern in every delegating method down to unwrap: forward to the driver, and on
	 * SQLException mark the wrapper bad before rethrowing, so the caller still sees the original
	 * error while the pool later drops the connection.
	 */
	public void clearWarnings() throws SQLException {
		try {
			wrapped.clearWarnings();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	/**
	 * Hands the wrapper back to the pool, once per loan; the driver connection stays open. Any
	 * failure, including a pool not yet set, is swallowed, so close() never throws.
	 */
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		// Set before returnObject, so the wrapper counts as closed for this loan even if the
		// return fails.
		closed = true;
		try {
			// When testOnReturn is enabled, GenericObjectPool validates here and may destroy a bad
			// wrapper instead of keeping it idle.
			pool.returnObject(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Any SQLException marks the wrapper bad, including one caused by the call rather than the
	 * link; for example, JDBC reports an error for commit while auto-commit is on, which
	 * ConnectionFactory enables.
	 */
	public void commit() throws SQLException {
		try {
			wrapped.commit();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		try {
			return wrapped.createArrayOf(typeName, elements);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Blob createBlob() throws SQLException {
		try {
			return wrapped.createBlob();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Clob createClob() throws SQLException {
		try {
			return wrapped.createClob();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public NClob createNClob() throws SQLException {
		try {
			return wrapped.createNClob();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public SQLXML createSQLXML() throws SQLException {
		try {
			return wrapped.createSQLXML();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	/**
	 * Statements come straight from the driver, so errors raised later while executing them never
	 * reach this wrapper and do not set bad.
	 */
	public Statement createStatement() throws SQLException {
		try {
			return wrapped.createStatement();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return wrapped.createStatement(resultSetType, resultSetConcurrency);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			return wrapped.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		try {
			return wrapped.createStruct(typeName, attributes);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public boolean getAutoCommit() throws SQLException {
		try {
			return wrapped.getAutoCommit();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public String getCatalog() throws SQLException {
		try {
			return wrapped.getCatalog();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Properties getClientInfo() throws SQLException {
		try {
			return wrapped.getClientInfo();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public String getClientInfo(String name) throws SQLException {
		try {
			return wrapped.getClientInfo(name);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public int getHoldability() throws SQLException {
		try {
			return wrapped.getHoldability();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		try {
			return wrapped.getMetaData();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public int getTransactionIsolation() throws SQLException {
		try {
			return wrapped.getTransactionIsolation();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		try {
			return wrapped.getTypeMap();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return wrapped.getWarnings();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	/**
	 * Reports the driver connection's state, not the loan's: after close() has returned the
	 * wrapper to the pool, this still answers false until closeForReal runs.
	 */
	public boolean isClosed() throws SQLException {
		try {
			return wrapped.isClosed();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public boolean isReadOnly() throws SQLException {
		try {
			return wrapped.isReadOnly();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	/**
	 * A false result leaves bad unchanged; only a thrown SQLException, which JDBC uses for example
	 * for a negative timeout, marks the wrapper.
	 */
	public boolean isValid(int timeout) throws SQLException {
		try {
			return wrapped.isValid(timeout);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public String nativeSQL(String sql) throws SQLException {
		try {
			return wrapped.nativeSQL(sql);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		try {
			return wrapped.prepareCall(sql);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return wrapped.prepareCall(sql, resultSetType, resultSetConcurrency);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			return wrapped.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		try {
			return wrapped.prepareStatement(sql);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return wrapped.prepareStatement(sql, autoGeneratedKeys);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		try {
			return wrapped.prepareStatement(sql, columnIndexes);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		try {
			return wrapped.prepareStatement(sql, columnNames);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			return wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		try {
			wrapped.releaseSavepoint(savepoint);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public void rollback() throws SQLException {
		try {
			wrapped.rollback();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		try {
			wrapped.rollback(savepoint);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	/**
	 * Neither close() nor the factory's passivateObject restores this setting, so a value set here
	 * carries over to the next borrower of the same wrapper.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		try {
			wrapped.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public void setCatalog(String catalog) throws SQLException {
		try {
			wrapped.setCatalog(catalog);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	/**
	 * Catches only SQLClientInfoException, the only checked exception this method declares.
	 */
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		try {
			wrapped.setClientInfo(properties);
		} catch (SQLClientInfoException e) {
			bad = true;
			throw e;
		}
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		try {
			wrapped.setClientInfo(name, value);
		} catch (SQLClientInfoException e) {
			bad = true;
			throw e;
		}
	}

	public void setHoldability(int holdability) throws SQLException {
		try {
			wrapped.setHoldability(holdability);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		try {
			wrapped.setReadOnly(readOnly);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Savepoint setSavepoint() throws SQLException {
		try {
			return wrapped.setSavepoint();
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		try {
			return wrapped.setSavepoint(name);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public void setTransactionIsolation(int level) throws SQLException {
		try {
			wrapped.setTransactionIsolation(level);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		try {
			wrapped.setTypeMap(map);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			return wrapped.isWrapperFor(iface);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	/**
	 * The returned object is the raw driver connection, so calls made on it bypass both the bad
	 * tracking and the pool return done by close().
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			return wrapped.unwrap(iface);
		} catch (SQLException e) {
			bad = true;
			throw e;
		}
	}

	/**
	 * From here to the end, calls forward directly: an SQLException propagates without setting
	 * bad, and if no driver connection was given, these methods do nothing or return 0 or null.
	 */
	@Override
	/**
	 * This function only exists in Java 1.7 or later
	 */
	public int getNetworkTimeout() throws SQLException {
		if (wrapped != null) {
			return wrapped.getNetworkTimeout();
		} else {
			return 0;
		}
	}
	
	@Override
	/**
	 * This function only exists in Java 1.7 or later
	 */
	public void setSchema(String schema) throws SQLException {
		if (wrapped != null) {
			wrapped.setSchema(schema);
		}
	}
	
	@Override
	/**
	 * This function only exists in Java 1.7 or later
	 */
	public String getSchema() throws SQLException {
		if (wrapped != null) {
			return wrapped.getSchema();
		} else {
			return null;
		}
	}
	
	/**
	 * Acts on the driver connection directly; the wrapper is neither returned to the pool nor
	 * marked bad.
	 */
	@Override
	/**
	 * This function only exists in Java 1.7 or later
	 */
	public void abort(Executor executor) throws SQLException {
		if (wrapped != null) {
			wrapped.abort(executor);
		}
	}
	
	@Override
	/**
	 * This function only exists in Java 1.7 or later
	 */
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		if (wrapped != null) {
			wrapped.setNetworkTimeout(executor, milliseconds);
		}
	}
}
