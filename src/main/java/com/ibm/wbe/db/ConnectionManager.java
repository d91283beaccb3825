package com.ibm.wbe.db;

import com.ibm.wbe.common.db.ConnectionFactory;
import com.ibm.wbe.common.db.IConnectionManager;
import com.ibm.wbe.common.db.WrappedConnection;
import com.ibm.wbe.ffdc.FFDC;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Connection pool manager - providing access to connections to any number of pools.
 * Based on Apache Commons Pool framework.
 */
@SuppressWarnings("unchecked")
public class ConnectionManager implements IConnectionManager {

  /**
   * Single shared instance for access.
   */
  private static final ConnectionManager INSTANCE = new ConnectionManager();
  
  /**
   * Default idle connection detect time before eviction.
   */
  private static final int DEFAULT_EVICTION_IDLE_TIME = 5 * 60 * 1000;
  
  /**
   * Default time between evictor executions.
   */
  private static final int DEFAULT_EVICTION_RUN_TIME = 60 * 1000;
  
  /**
   * Default number of connections to check each evictor execution.
   */
  private static final int DEFAULT_EVICTION_TESTS = -1;
 
  /**
   * Map of connection pools.
   */
  private HashMap<String, PoolHolder> holders = new HashMap<String, PoolHolder>();
  
  /**
   * Lock protection for holders map.
   */
  private ReentrantReadWriteLock holdersLock = new ReentrantReadWriteLock();
  
  /**
   * Is the evictor thread started.
   */
  private AtomicBoolean evictorStarted = new AtomicBoolean();
  
  /**
   * Has this connection manager been closed.
   */
  private AtomicBoolean closed = new AtomicBoolean();

  /**
   * Pool evictor thread used for all connection pools.
   */
  private Evictor evictor = new Evictor();

  /**
   * Make constructor private - obtain instance through singleton accessor.
   */
  private ConnectionManager() {
  }

  /**
   * Get singleton instance.
   * @return shared connection manager instance.
   */
  public static IConnectionManager getInstance() {

    return INSTANCE;
  }

  /**
   * Obtain connection from or add to the appropriate pool.
   * @param id is the id of the connection used to reference a particular pool.
   * @param driverClassName is the name of the driver class for this connection.
   * @param url is the database url used by the driver.
   * @param user is the user for database access.
   * @param password is the password for database access.
   * @return database connection.
   * @throws Exception if pool is closed or none availaible.
   */
  @Override
  public Connection getConnection(String id, String driverClassName, String url, String user, String password) throws Exception {

    return getConnection(id, driverClassName, url, user, password, -1);
  }

  /**
   * Obtain connection from or add to the appropriate pool.
   * @param id is the id of the connection used to reference a particular pool.
   * @param driverClassName is the name of the driver class for this connection.
   * @param url is the database url used by the driver.
   * @param user is the user for database access.
   * @param password is the password for database access.
   * @param maxConns is the maximum number of connections in the pool.
   * @return database connection.
   * @throws Exception if pool is closed or none availaible.
   */
  @Override
  public Connection getConnection(String id, String driverClassName, String url, String user, String password, int maxConns) throws Exception {

    GenericObjectPool pool;
    holdersLock.readLock().lock();
    try {

      // get pool and get a connection
      PoolHolder holder = holders.get(id);
      if (holder == null) {

        holdersLock.readLock().unlock();
        holdersLock.writeLock().lock();

        holder = holders.get(id);
        if (holder == null) {
          if (closed.get())
            throw new IllegalStateException("Connection manager is closed");
          holder = new PoolHolder(this, driverClassName, url, user, password, maxConns);
          holders.put(id, holder);

          // start the evictor thread if not already in progress
          startEvictor();
        }
      }

      pool = holder.getPool(this, driverClassName, url, user, password, maxConns);
    }
    finally {
      if (holdersLock.isWriteLockedByCurrentThread())
        holdersLock.writeLock().unlock();
      else
        holdersLock.readLock().unlock();
    }

    WrappedConnection conn = (WrappedConnection) pool.borrowObject();
    conn.setPool(pool);

    return conn;
  }

  /**
   * Start the common evictor thread.
   * @throws Exception if there is a problem.
   */
  private void startEvictor() throws Exception {

    if (evictorStarted.compareAndSet(false, true)) {
      // a daemon, so that idle pools do not keep the JVM alive
      evictor.setDaemon(true);
      evictor.start();
    }
  }

  /**
   * Close this manager, closing all pools; the evictor thread stops on its next cycle.
   */
  @Override
  public void close() {

    if (closed.compareAndSet(false, true)) {
      holdersLock.writeLock().lock();
      try {

        for (PoolHolder holder : holders.values()) {
          try {
            holder.close();
          }
          catch (Exception e) {
            FFDC.processException(e, ConnectionManager.class.getName(), "83");
          }
        }
        // release the pool holders
        holders.clear();
      }
      finally {
        holdersLock.writeLock().unlock();
      }
    }
  }

  /**
   * Query if the connection mmanager has been closed.
   * @return true if pool has been closed.
   */
  @Override
  public boolean isClosed() {

    return closed.get();
  }

  /**
   * Connection pool holder.
   */
  private class PoolHolder {

    /**
     * Pool reference.
     */
    private PoolRef ref;

    /**
     * Driver class name.
     */
    private String driverClassName;

    /**
     * URL used to connect to database.
     */
    private String url;

    /**
     * Database user used for connections.
     */
    private String user;

    /**
     * Database password used for connections.
     */
    private String password;

    /**
     * Maximum number of active database connections allowed for this pool.
     */
    private int maxConns;

    /**
     * Connection manager (not assigned).
     */
    private IConnectionManager connMgr;

    /**
     * Create pool holder.
     * @param connMgr is the maager of connection pools.
     * @param driverClassName is the name of the driver class for this connection.
     * @param url is the database url used by the driver.
     * @param user is the user for database access.
     * @param password is the password for database access.
     * @param maxActive is the maximum number of connections in the pool.
     * @throws Exception if there is a problem creating pool.
     */
    private PoolHolder(IConnectionManager connMgr, String driverClassName, String url, String user, String password, int maxActive) throws Exception {

      // hold connection details
      this.driverClassName = driverClassName;
      this.url = url;
      this.user = user;
      this.password = password;
      this.maxConns = maxActive;

      ref = new PoolRef(createConnectionPool(new ConnectionFactory(connMgr, driverClassName, url, user, password), maxActive));
      ConnectionManager.INSTANCE.evictor.registerPool(ref);
    }

    /**
     * Obtain connection pool.
     * @param connMgr is the maager of connection pools.
     * @param driverClassName is the name of the driver class for this connection.
     * @param url is the database url used by the driver.
     * @param user is the user for database access.
     * @param password is the password for database access.
     * @param maxActive is the maximum number of connections in the pool.
     * @return connection pool.
     * @throws Exception if there is a problem creating a new pool.
     */
    private synchronized GenericObjectPool getPool(IConnectionManager connMgr, String driverClassName, String url, String user, String password, int maxActive)
        throws Exception {

      // If the connection parameters are unchanged, return existing pool
      if (this.driverClassName.equals(driverClassName) && this.url.equals(url) && (this.user != null || user == null) && (this.user == null || this.user.equals(user))
          && (this.password != null || password == null) && (this.password == null || this.password.equals(password))) {

        if (maxActive != maxConns) {
          maxConns = maxActive;
          ref.pool.setMaxActive(maxActive);
        }
      }
      else {
        // Close old pool
        ref.close();

        // create a new pool with updated parameters
        this.driverClassName = driverClassName;
        this.url = url;
        this.user = user;
        this.password = password;
        this.maxConns = maxActive;

        ref = new PoolRef(createConnectionPool(new ConnectionFactory(connMgr, driverClassName, url, user, password), maxActive));
        ConnectionManager.INSTANCE.evictor.registerPool(ref);
      }
      return ref.pool;
    }

    /**
     * Close this pool holder.
     * @throws Exception if pool not closed OK
     */
    private synchronized void close() throws Exception {

      ref.close();
    }

    /**
     * Create a connection pool with different strategy from defaults.
     * 
     * @param factory is the pool object factory
     * @param maxActive is the pool size
     * @return the connection pool.
     */
    private GenericObjectPool createConnectionPool(PoolableObjectFactory factory, int maxActive) {

      GenericObjectPool oPool = new GenericObjectPool(factory);

      // Block if exhausted
      oPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK);

      // Wait indefinitely if exhausted
      oPool.setMaxWait(-1);

      // No idle limit
      oPool.setMaxIdle(-1);
      // No minimum number of idle connections
      oPool.setMinIdle(0);

      // No testing on borrow
      oPool.setTestOnBorrow(false);
      // Validate connections on return
      oPool.setTestOnReturn(true);

      // time between eviction checks
      oPool.setTimeBetweenEvictionRunsMillis(DEFAULT_EVICTION_RUN_TIME);
      // minimum time before eviction is allowed
      oPool.setMinEvictableIdleTimeMillis(DEFAULT_EVICTION_IDLE_TIME);
      // Check connections on each eviction run (all).
      oPool.setNumTestsPerEvictionRun(DEFAULT_EVICTION_TESTS);
      // No testing of idle connections during eviction
      oPool.setTestWhileIdle(false);

      // finally set maximum number of connections according to pool parameters
      oPool.setMaxActive(maxActive);

      return oPool;
    }
  }

  /**
   * Pool reference holder.
   */
  private class PoolRef {

    /**
     * The underlying connection pool.
     */
    GenericObjectPool pool;
    
    /**
     * Has this pool been closed.
     */
    AtomicBoolean closed = new AtomicBoolean();

    /**
     * Setup pool.
     */
    private PoolRef(GenericObjectPool pool) {

      this.pool = pool;
    }

    /**
     * Close the pool if not already closed.
     * @throws Exception on error closing pool.
     */
    private void close() throws Exception {

      // close the pool
      if (!closed.get()) {
        try {
          pool.close();
        }
        catch (IllegalStateException e) {
          // already closed ... not a problem
        }
        closed.set(true);
      }
    }
  }

  /**
   * Evictor task implementation for all the connection pools in this connection manager.
   */
  private class Evictor extends Thread {

    /**
     * List of pools to evict.
     */
    List<PoolRef> refs = Collections.synchronizedList(new ArrayList<PoolRef>());

    /**
     * Register a new pool with the evictor.
     * @param ref is the pool to evict if idle connecitons.
     */
    private void registerPool(PoolRef ref) {

      refs.add(ref);
    }

    /**
     * Release all registered pools.
     */
    public void release() {

      refs.clear();
    }

    /**
     * Evict idle connections from all pools each run interval until the manager is closed.
     */
    @Override
    public void run() {

      try {
        while (!ConnectionManager.INSTANCE.isClosed()) {

          PoolRef[] refsArray = refs.toArray(new PoolRef[refs.size()]);
          for (PoolRef ref : refsArray) {
            try {

              // evict idle connections
              if (!ref.closed.get())
                ref.pool.evict();

              // clean up pool references
              if (ref.closed.get() && ref.pool.getNumActive() == 0)
                refs.remove(ref);

            }
            catch (Exception e) {
              FFDC.processException(e, Evictor.class.getName(), "190");
            }
          }

          // Sleep for next eviction cycle.
          Thread.sleep(DEFAULT_EVICTION_RUN_TIME);
        }
      }
      catch (Exception e) {
        FFDC.processException(e, Evictor.class.getName(), "196");
      }
    }
  }
}
