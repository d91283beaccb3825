package com.ibm.wbe.db;

import com.ibm.wbe.common.db.IConnectionManager;

import java.sql.Connection;
import java.util.Properties;

/**
 * The JDBC connection pools of the database classes (DB2DB, OracleDB, MssDB): one pool per database
 * and user, held by the shared ConnectionManager. A connection handed out here goes back to its
 * pool when it is closed (AbstractDb.closeConnection).
 */
public class DbConnectionPools {

    private DbConnectionPools() {
    }

    /**
     * Get a connection from the pool of the given database, creating the pool on first use.
     *
     * @param driverClassName the JDBC driver class
     * @param url the database url used by the driver; with the user it names the pool
     * @param user the database user (may be null)
     * @param password the database password (may be null)
     * @param autocommit the autocommit mode the connection is handed out with
     * @param properties extra driver properties (may be null); the pool's connection factory
     *        connects with url, user and password only, so these are not passed to the driver
     * @return a pooled connection; closing it returns it to its pool
     * @throws Exception if no connection could be had
     */
    public static Connection getConnection(String driverClassName, String url, String user,
            String password, boolean autocommit, Properties properties) throws Exception {

        IConnectionManager manager = ConnectionManager.getInstance();
        String poolId = (user == null) ? url : user + "@" + url;

        Connection connection = manager.getConnection(poolId, driverClassName, url, user, password);
        if (connection != null) {
            // a pooled connection keeps the mode its last user left it in
            try {
                connection.setAutoCommit(autocommit);
            } catch (Exception e) {
                try {
                    connection.close();
                } catch (Exception closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
        }
        return connection;
    }

}
