/*
 * Supplies the default database connection settings through static getters. Each getter returns a
 * fixed built-in value when m_enableBuiltinDB is set. Otherwise it returns the configured
 * property, or a class default when that property is absent.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.utils.WhGlobalResources;

public class DefaultDbProperties {

    //
    // Default connection parameters
    //
    private static boolean m_enableBuiltinDB = false;
    
    /**
     * Keys read through WhGlobalResources.getProperty; each getter pairs one key with the matching
     * DEFAULT_ constant.
     */
    private static final String DBCLASS_PROP    = "as.director.common.db.default.dbclass";
    private static final String INSTANCE_PROP   = "as.director.common.db.default.instance";
    private static final String PORT_PROP       = "as.director.common.db.default.dbport";
    private static final String HOST_PROP       = "as.director.common.db.default.dbhost";
    private static final String USERNAME_PROP   = "as.director.common.db.default.username";
    private static final String PASSWORD_PROP   = "as.director.common.db.default.password";

    /**
     * Fallbacks used when a key is not configured; because DEFAULT_PORT is null, getDBPort can
     * return null, so callers must handle a missing port.
     */
    private static final String DEFAULT_DBCLASS  = "com.ibm.wbe.db.PostgresDB";
    private static final String DEFAULT_INSTANCE = "aptsoft";
    private static final String DEFAULT_PORT     = null;
    private static final String DEFAULT_HOST     = "localhost";
    private static final String DEFAULT_USERNAME = "sa";
    private static final String DEFAULT_PASSWORD = "sa";

    /**
     * Values returned in place of configuration when the built-in flag is set; the properties are
     * then not consulted at all.
     */
    private static final String BUILTIN_DBCLASS  = "com.ibm.wbe.db.DerbyDB";
    private static final String BUILTIN_INSTANCE = "wbedb";
    private static final String BUILTIN_PORT     = null;        // no port
    private static final String BUILTIN_HOST     = "localhost";
    private static final String BUILTIN_USERNAME = "wbe";
    private static final String BUILTIN_PASSWORD = "wbe";

    /**
     * All six getters test the same flag, so the class, instance, port, host and credentials
     * always come from one set, never mixed.
     */
    static public String getDBClass() {
      return( m_enableBuiltinDB ? BUILTIN_DBCLASS
                                : WhGlobalResources.getProperty(DBCLASS_PROP, DEFAULT_DBCLASS) );
    }

    static public String getInstance() {
      return( m_enableBuiltinDB ? BUILTIN_INSTANCE 
                                : WhGlobalResources.getProperty(INSTANCE_PROP, DEFAULT_INSTANCE) );
    }

    /**
     * With the built-in flag set this returns null, because BUILTIN_PORT has no port.
     */
    static public String getDBPort() {
      return( m_enableBuiltinDB ? BUILTIN_PORT
                                : WhGlobalResources.getProperty(PORT_PROP, DEFAULT_PORT) );
    }

    static public String getDBHost() {
      return( m_enableBuiltinDB ? BUILTIN_HOST
                                : WhGlobalResources.getProperty(HOST_PROP, DEFAULT_HOST) );
    }

    static public String getUsername() {
      return( m_enableBuiltinDB ? BUILTIN_USERNAME 
                                : WhGlobalResources.getProperty(USERNAME_PROP, DEFAULT_USERNAME) );
    }

    static public String getPassword() {
      return( m_enableBuiltinDB ? BUILTIN_PASSWORD
                                : WhGlobalResources.getProperty(PASSWORD_PROP, DEFAULT_PASSWORD) );
    }
  
}
