package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Gathers all of the DB code which is needed by various Assets classes. This
 * is a central location for all of the db management os code for the assets. 
 */
public class AssetDb
{
 
   /*-------------------------------Static Attributes-------------------------*/

   private static final Logger m_logger = Logger.getLogger(AssetDb.class.getName(), "com.ibm.wbe.db.messages");

   /**
    * The class information to instantiate a database implementation.
    */
   protected static Class m_dbClass = null;

   /**
    * The user name for a database connection.
    */
   protected static String m_connectionUser = null;

   /**
    * The password for a database connection.
    */
   protected static String m_connectionPassword = null;

   /**
    * The database name for a database connection.
    */
   protected static String m_dbInstanceName = null;

   /**
    * The database host name for a database connection.
    */
   protected static String m_dbHostName = null;

   /**
    * Database class name.
    */
   protected static String m_dbClassName = null;
   
      /**
       * Database port number
       */
   protected static int m_dbPort = -1;

   /*-----------------------------End Static Attributes-----------------------*/


   /**
    * Database implementation to use, determined from configuration settings.
    */
   protected AbstractDb m_db = null;
    
    
    /**
     * Get the port to be used for the DB connection.
     * @return non-negative port number or -1 if port is not set.
     */
    public int getPort()
    {
        return m_dbPort;
    }
    
    /**
     * Set the port to be used for the DB connection.
     * @param value non-negative port number or -1 if port is not set.
     */
    public void setPort(int value)
    {
        // m_dbPort is static, so this changes the port for every AssetDb that connects afterwards;
        // instances that are already connected are unaffected.
        m_dbPort = value;
    }


   /**
    * Constructor. Makes AssetDb class without performing connect.  You must
    * perform connect manually using 'connect()'.
    */
   public AssetDb()
      { }
   

   /**
    * Constructor. Makes nessecary connections to make queries.
    * @param username The user name.
    * @exception AsException If the operation fails.
    */
   public AssetDb(String username) throws AsException
      { connect(username); }
   

   /**
    * Makes necessary connections.
    * @param username The username to pass to the database implementation.
    * @exception AsException If the operation fails.
    */
   public void connect(String username) throws AsException
   {
      // Already connected.
      if(m_db != null) {
         // An instance connects at most once; later calls keep the existing implementation object.
         return;
      }
 
      try {
         /* Create the database specific instance, then connect with the
          * configured settings. */
         m_db = (AbstractDb)m_dbClass.newInstance();
         
         // -1 means no port was configured, so the driver's own default is left in place.
         if (getPort()!=-1)
            m_db.setPort(getPort());
         
         m_db.setUsername(username);
         m_db.connect(m_dbHostName, m_dbInstanceName, m_connectionUser, m_connectionPassword);
      } catch (Exception e) {
         m_db = null;
         String msg = Log.severe(m_logger, "BEER0947", new Object[] { e });
         FFDC.processException(e, AssetDb.class.getName(), "153", this);
         throw new AsException(msg, e);
      }
   }

   public String getHost() {
       return m_dbHostName;
   }



   public void setHost(String host) {
       // m_dbHostName is static, so the new host applies to every instance that connects
       // afterwards.
       m_dbHostName = host;
   }
   
   
   /**
    * Releases the database connection. Does nothing.
    */
   public void releaseDb()
      {
      }

   /**
    * Gets the underlying database implementation.
    * @return AbstractDb the database object
    */
   public AbstractDb getDb()
      { return m_db; }

   public String getDbInstanceName()
   {
      return m_dbInstanceName;
   }
   
   public String getDbHostName()
   {
      return m_dbHostName;
   }
   
   public String getDbClassName()
   {
      return m_dbClassName;
   }
   


   /**
    * This main allow us to test this functionality.
    */
   public static void main(String args[])
      {
        // Manual check: connects as "demo", runs one query and logs the row count. Failures are
        // logged rather than thrown, so the logged count covers only rows collected before any
        // failure.
        AssetDb assetDb = null;
        AbstractDb db;
        String query;
        Vector assetVector = new Vector();
        
        try {
          assetDb = new AssetDb("demo");
          db = assetDb.getDb();  
          query = new String("select id, name from MAESTRO_ASSET");
          db.query(query, assetVector);
          db = null;
        } catch (Exception e) {
        	Log.severe( m_logger, "BEER0890", new Object[] {e} );
        	FFDC.processException( e, AssetDb.class.getName(), "215" );
        }
        
        Log.trace(m_logger, "Got {0} items.", new Object[] {assetVector.size()});
      }
      
      
   static {
      // Determine what class type of DB we are to use.
      m_dbClassName = WhGlobalResources.getProperty ("as.director.common.db.asset.dbclass", DefaultDbProperties.getDBClass());
      try {
          // A missing class is only logged here; the failure surfaces at the first connect.
          m_dbClass = Class.forName (m_dbClassName);
      } catch (ClassNotFoundException e) {
          Log.severe(m_logger, "BEER0930", new Object[] {m_dbClassName});
      }

      // Determine database specifics.
      m_connectionUser     = WhGlobalResources.getProperty("as.director.common.db.asset.username", DefaultDbProperties.getUsername());
      m_connectionPassword = WhGlobalResources.getProperty("as.director.common.db.asset.password", DefaultDbProperties.getPassword());
      m_dbInstanceName     = WhGlobalResources.getProperty("as.director.common.db.asset.instance", DefaultDbProperties.getInstance());
      m_dbHostName        = WhGlobalResources.getProperty("as.director.common.db.asset.dbhost",   DefaultDbProperties.getDBHost());

      /*  Optional database port number. */
      String dbPort = WhGlobalResources.getProperty("as.director.common.db.asset.dbport",DefaultDbProperties.getDBPort());
      // A non-numeric port such as "abc" is logged and ignored, which leaves -1 and the driver
      // default.
      if(null != dbPort) {
          try
          {
              m_dbPort = Integer.parseInt(dbPort);
              Log.trace(m_logger,"Database Port Number: {0}",new Object[]{new Integer(m_dbPort)});
          }
          catch(NumberFormatException nfe)
          {
              Log.severe(m_logger, "BEER0901", new Object[]{dbPort});
          }
      }
      
      WhGlobalResources.getProperty("as.director.common.db.debug");


      /* Write INFO log messages with DB configuration data */
       
      Log.info(m_logger,"BEER_DEFAULT_ASSET_DB_CLASS_NAME", new Object[]{m_dbClassName});
      Log.info(m_logger,"BEER_DEFAULT_ASSET_DB_HOST_NAME", new Object[]{m_dbHostName});
      Log.info(m_logger,"BEER_DEFAULT_ASSET_DB_INSTANCE", new Object[]{m_dbInstanceName});
      if (m_dbPort != -1)
         Log.info(m_logger,"BEER_DEFAULT_ASSET_DB_PORT", new Object[]{new Integer(m_dbPort)});
      else
         Log.info(m_logger,"BEER_DEFAULT_ASSET_DB_PORT_DRIVER" );
      Log.info(m_logger,"BEER_DEFAULT_ASSET_DB_USER", new Object[]{m_connectionUser}); 
            
   }
}
