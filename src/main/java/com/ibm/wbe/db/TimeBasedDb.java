package com.ibm.wbe.db;

import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Connection to the time-based database. Its configuration is static and shared by every instance,
 * and only the connection is per instance.
 */
public class TimeBasedDb {
    private static final Logger m_logger =
        Logger.getLogger(TimeBasedDb.class.getName(), "com.ibm.wbe.db.messages");
    protected static Class m_dbClass = null;
    protected static String m_connectionUser = null;
    protected static String m_connectionPassword = null;
    protected static String m_dbInstanceName = null;
    protected static String m_dbHostName = null;
    /**
     * -1 means no port is configured, and connect then skips setPort.
     */
    protected static int m_dbPort = -1;

    protected AbstractDb   m_db = null;

    /*
     * Reads the time-based database configuration, loads the database
     * class and logs the connection settings.
     */
    static {
        // Each setting is read from global resources, with a fallback from DefaultDbProperties.
        String dbClassName = WhGlobalResources.getProperty(
            "as.director.common.db.timebased.dbclass",
            DefaultDbProperties.getDBClass());

        try {
          // On failure m_dbClass stays null, so connect later hits a NullPointerException, which
          // is caught and logged as BEER0947.
          m_dbClass = Class.forName(dbClassName);
        } catch (ClassNotFoundException e) {
            //`
            // SEVERE: (BEER0930) Class not found error; {0} is the database class name.
            //`
            Log.severe(m_logger, "BEER0930", new Object[] { dbClassName } );
        }

        m_connectionUser = WhGlobalResources.getProperty(
                "as.director.common.db.timebased.username",
                DefaultDbProperties.getUsername());

        m_connectionPassword = WhGlobalResources.getProperty(
                "as.director.common.db.timebased.password",
                DefaultDbProperties.getPassword());

        m_dbInstanceName = WhGlobalResources.getProperty(
                "as.director.common.db.timebased.instance",
                DefaultDbProperties.getInstance());

        m_dbHostName = WhGlobalResources.getProperty(
                "as.director.common.db.timebased.dbhost",
                DefaultDbProperties.getDBHost());

        String dbPort = WhGlobalResources.getProperty(
          "as.director.common.db.timebased.dbport",
          DefaultDbProperties.getDBPort());
        // An unparsable value leaves m_dbPort at -1, so the port counts as unset and BEER0990 is
        // logged.
        if (dbPort != null){
          try{
            m_dbPort = Integer.parseInt(dbPort);
            Log.trace(m_logger, "DB Port Number: {0}", new Object[] {m_dbPort});
        	}catch (NumberFormatException e) {
        		//`
        		// SEVERE: (BEER0901) Invalid port number; {0} is the string.
        		//`
        		Log.severe(m_logger, "BEER0901", new Object[] {dbPort} );
        	}
        }

        //
        // Log the database connection information
        //
        Log.info(m_logger, "BEER0987", new Object[] {dbClassName});
        Log.info(m_logger, "BEER0988", new Object[] {m_dbHostName});
        Log.info(m_logger, "BEER0989", new Object[] {m_dbInstanceName});
        if(m_dbPort != -1)
          Log.info(m_logger, "BEER0991", new Object[] {Integer.valueOf(m_dbPort)});
        else
          Log.info(m_logger, "BEER0990");
        // The connection password is not logged.
        Log.info(m_logger, "BEER0992", new Object[] {m_connectionUser});
    }


    /**
     * Connects to the database using the configured host, instance,
     * user, password and, if set, port. Does nothing if already connected.
     */
    public void connect() {
        // Only a successful call keeps m_db. If m_db.connect throws after the instance is created,
        // m_db is reset to null so that a later call retries.
        if (m_db != null)
            return;

        try {
            m_db = (AbstractDb) m_dbClass.newInstance();
            
            if(getPort() != -1)
            	m_db.setPort(getPort());
            
            m_db.connect(m_dbHostName, m_dbInstanceName,
                         m_connectionUser, m_connectionPassword);
        } catch (Exception e) {
            //`
            // SEVERE: (BEER0947) Error is attempting to get connected to the database; {0} is the exception.
            //`
            Log.severe(m_logger, "BEER0947", new Object[] { e });
            m_db = null;
        }
    }

    /**
     * COMMENT: This method obtains the host name value.
     */
    public String getHost() {
        return (m_dbHostName);
    }


    /**
     * COMMENT: This method sets the database host name.
     *
     * @param host
     *                Database host name
     */
    public void setHost(String host) {
        // Changes the static host for all instances, and takes effect on their next connect.
        m_dbHostName = host;
    }

    /**
     * Does nothing.
     */
    public void releaseDb() {
    }

    /**
     * Get the Database object
     */
    public AbstractDb getDb() {
        return (m_db);
    }
    
    /**
     * Get the database Port.
     */
    
    public int getPort(){
    	return m_dbPort;
    } 
    
    /**
     * Set the database Port.
     */
    
    public void setPort(int port){
    	// Changes the static port for all instances. -1 makes connect skip setPort.
    	m_dbPort = port;
    } 
    
    /* code for test */
    public static void main(String args[])
    {
        Vector assetVector = new Vector();
        TimeBasedDb tbDb = new TimeBasedDb();
        tbDb.connect();
        AbstractDb db = tbDb.getDb();

        String query = new String("select id, name from time_based_asset");
        try {
            db.query(query, assetVector);
        } catch (Exception e) {
            Log.trace(m_logger, "Caught Exception: {0}", new Object[] { e } );
        }

        Log.trace(m_logger, "Got {0} items.", new Object[] {assetVector.size()});
        
        db = null;
    }


}
