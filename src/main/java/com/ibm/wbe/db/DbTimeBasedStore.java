package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.Sequence;
import com.ibm.wbe.common.StreamID;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.model.AsGuidObject;
import com.ibm.wbe.model.AsTimeBasedMetaObject;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.Date;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Implement a database TimeBasedStore (TBO)
 */
public class DbTimeBasedStore extends TimeBasedDb {

	private static final Logger m_logger = Logger.getLogger(
      DbTimeBasedStore.class.getName(), "com.ibm.wbe.db.messages");

	/**
	 * Set only from the result of connect() in login() and cleared by logout(). Every remove
	 * method and insert() checks it first.
	 */
	private boolean m_connected;

	private String m_hostname = null;

	/** Base name of Time Based Asset database table */
	protected static String m_tableName = null;
	private static String m_UTEViewName = "UTE_TB_Data";
    /**
     * Compared with the value stored under TB_SCHEMA_PARAM by CurrentSchemaVersion().
     */
    private static final int TB_SCHEMA_VER = 5;   /* expected version of the schema */
    private static final String TB_SCHEMA_PARAM = "TB_SCHEMA_VER";

	/** Object used to make the "sequence" column unique */
  private static Sequence m_sequence;
	static {
    // If the table name has not been configured,
    // then default it to the String set below
	  m_tableName = WhGlobalResources.getProperty("as.director.common.db.timebased.table");
	  // A missing or empty property falls back to the default table name.
	  if (m_tableName == null || m_tableName.length() == 0) {
	  	m_tableName = new String("time_based_asset");		// default for time based store
	  }
		// One sequence is shared by all instances. login() seeds it from the highest "sequence"
		// value already in the table.
		m_sequence = new Sequence();
	}

	/** Does the underlying database support a "sequence" column? */
	boolean m_dbSupportsSequence = false;
	
	/** Does the database contain data that is missing the "sequence" column? */
	boolean m_containsUnsequencedData = false;

    private SchemaManager m_schema = null;
    
	// Methods
	
	/**
	 * Purge all wait objects with a firetime prior to the provided date
	 *
	 * @param endDate -> purge wait objects before this date
	 *
	 * @return count of elements purged
	 *
	 */
	public int remove(Date endDate)
		throws AsException, AsAuthenticationException {

    if (!m_connected) {
      throw new AsAuthenticationException(Log.format(m_logger,"BEER_DB_NOT_CONNECTED_ERROR"));
    }

    // LTE makes the bound inclusive, so rows whose firetime equals endDate are removed too.
    AbstractAssetMap predicateMap = new AssetMap();
    predicateMap.put("firetime", endDate.getSQLTimestamp(),
      AbstractAssetMap.Operator.LTE);

    Log.trace(m_logger, "Attempting to remove timebased objects prior to: {0}",
      new Object[] {endDate.toString()});

    return m_db.remove(m_tableName, predicateMap);
	}

	/**
	 * Purge all wait objects
	 *
	 * @return count of elements purged
	 *
	 */
	public int remove() throws AsException, AsAuthenticationException {

		if (!m_connected) {
			throw new AsAuthenticationException(Log.format(m_logger, "BEER_DB_NOT_CONNECTED_ERROR"));
		}

		// A null predicate map means no column condition is given.
		return m_db.remove(m_tableName,null);
	}

	/**
	 * Purge all wait objects of the provided type, optionally with a firetime prior to
	 * the date provided
	 *
	 * @param endDate -> purge wait objects before this date (may be null)
	 * @param type -> purge wait objects with this type
	 *
	 * @return count of elements purged
	 *
	 * @exception AsException Unable to remove TB object from table
	 * @exception AsAuthenticationException DB not connected
	 */
	public int remove(Date endDate, int type, String[] partitionIDs, boolean bPartitionZero)
		throws AsException, AsAuthenticationException {

		if (!m_connected) {
			throw new AsAuthenticationException(Log.format(m_logger, "BEER_DB_NOT_CONNECTED_ERROR"));
		}

		// Conditions are an optional firetime <= endDate, then type, then partition ids. A null or
		// empty partitionIDs adds no partition condition.
		AbstractAssetMap predicateMap = new AssetMap();

		// If endDate is provided (e.g. purging timer objects with a firetime prior to endDate)
		if (endDate != null) {
			predicateMap.put("firetime", endDate.getSQLTimestamp(),
	      AbstractAssetMap.Operator.LTE);

			Log.trace(m_logger, "Attempting to remove timebased objects of type {0} prior to: {1}",
        new Object[] {AsGuidObject.toTypeString(type), endDate.toString()});
		}
		else {
			Log.trace(m_logger, "Attempting to remove timebased objects of type {0}",
        new Object[] {AsGuidObject.toTypeString(type)});
		}

		predicateMap.put("type",new Integer(type));
		// partition filters
		if(partitionIDs!=null && partitionIDs.length>0) {
			// With bPartitionZero the listed ids are excluded, as in (info != a AND info != b).
			// Otherwise a row in any of them matches, as in (info = a OR info = b).
			AbstractAssetMap partitionMap = new MultiValueAssetMap();
			for (int i=0;i<partitionIDs.length;i++){
				if(bPartitionZero) {
					partitionMap.put("info", partitionIDs[i],
				      AbstractAssetMap.Operator.NOT_EQUAL, AbstractAssetMap.LogicalOperator.AND);
				}
				else {
					partitionMap.put("info", partitionIDs[i],
				      AbstractAssetMap.Operator.EQUAL, AbstractAssetMap.LogicalOperator.OR);
				}
			}
			predicateMap.put(partitionMap, AbstractAssetMap.LogicalOperator.AND);
		}
		return m_db.remove(m_tableName, predicateMap);
	}
    
	/**
	 * Purge any wait objects with provided id
	 *
	 * @param guid - purge wait objects with this id
	 *
	 * @return count of elements purged
	 *
	 * @exception AsException Unable to remove TB object from table
	 * @exception AsAuthenticationException DB not connected
	 */
	public int remove(GUID guid)
		throws AsException, AsAuthenticationException {
		if (!m_connected) {
			throw new AsAuthenticationException(Log.format(m_logger, "BEER_DB_NOT_CONNECTED_ERROR"));
		}

		AbstractAssetMap map = new AssetMap();
		map.put("id",guid);		
    // Removes every row whose id equals guid.
    int rval = this.m_db.removeNotSync(m_tableName, map);

		map.clear();
		map = null;
		return rval;
	}

	/**
	 * Purge any wait objects for given workflow and stream id
	 *
	 * @param workflowId - purge wait objects for this workflow
	 * @param streamID - purge wait objects for this stream
	 *
	 * @return count of elements purged
	 *
	 */
	public int remove(GUID workflowId, StreamID streamID)
		throws AsException, AsAuthenticationException {
		if (!m_connected) {
			throw new AsAuthenticationException(Log.format(m_logger, "BEER_DB_NOT_CONNECTED_ERROR"));
		}

    // streamID and workflowId must be non-null, since toString() on either would throw
    // NullPointerException. A row is removed only when both columns match.
    AbstractAssetMap map = new AssetMap();
    map.put("streamid", streamID.toString(), AbstractAssetMap.Operator.EQUAL);
    map.put("workflowid", workflowId.toString(), AbstractAssetMap.Operator.EQUAL,
      AbstractAssetMap.LogicalOperator.AND);

    int rval = this.m_db.removeNotSync(m_tableName, map);

    map.clear();
    map = null;
    return rval;
	}

	/**
	 * Purges any wait objs with string matching that of any provided array element
	 *
	 * @param insts -> an array of ids (each id of type guid.toString())
	 *
	 * @return count of elements purged
	 */
	public int remove(String[] insts)
		throws AsException, AsAuthenticationException {

    if (!m_connected) {
      throw new AsAuthenticationException(Log.format(m_logger, "BEER_DB_NOT_CONNECTED_ERROR"));
    }

    AbstractAssetMap map = new AssetMap();

    // Every id but the last nests the conditions built so far under an OR, so {a, b, c} becomes
    // ((id=a OR id=b) OR id=c). An empty array removes nothing, and a null array throws
    // NullPointerException.
    if (insts.length == 0)
      return 0;
    for (int i=0; i < insts.length; i++) {
      map.put("id",insts[i], AbstractAssetMap.Operator.EQUAL);
      if ((i + 1) < insts.length) {
        AbstractAssetMap newmap = new AssetMap();
        newmap.put(map, AbstractAssetMap.LogicalOperator.OR);
        map = newmap;
      }
    }
    int rval = this.m_db.remove(m_tableName, map);
    map.clear();
    map = null;
    return rval;
	}

	/**
	 * Insert a wait metaobject into the store
	 *
	 * @param AsMetaObject metaObj to insert
	 *
	 * @exception AsException DB not connected
	 * @exception Unable to map tbo
	 */
	public void insert(AsTimeBasedMetaObject metaObj, GUID event_inst, GUID asset_id)
    throws AsException
  {

    if (!m_connected) {
      throw new AsAuthenticationException(Log.format(m_logger,"BEER_DB_NOT_CONNECTED_ERROR"));
    }

    // The parameter is already typed, so this test fails only when metaObj is null.
    if (!(metaObj instanceof AsTimeBasedMetaObject))
      throw new AsException(Log.format(m_logger, "BEER0902"));

    AbstractAssetMap map = new AssetMap(metaObj);
    // A null event_inst or asset_id is stored as NULL.
    map.put("event_inst", (event_inst != null) ? event_inst.toString() : null);
    map.put("asset_id", (asset_id != null) ? asset_id.toString() : null);

    // A sequence value is written only when login() found the column. Otherwise the row is
    // inserted without one.
    if (m_dbSupportsSequence) {
      // Obtain a unique number from our sequence
      long seq = 0;
      seq = m_sequence.next();
      map.put("sequence", new Long(seq));
    }

    // Any failure, checked or runtime, is logged and rethrown wrapped in AsException.
    try {
      m_db.insert( m_tableName, map);
    } catch (Exception e) {
      Log.trace(m_logger, "DB Error on Timebased insert: {0}", new Object[] {e});
      throw new AsException(e);
    }
    map = null;
  }

	/**
	 * Logs into a session with the underlying datastore
	 *
	 * @param UserSessionContext session context -> holds session context
	 *
	 * @exception AsAuthenticationException Authentication failed
	 * @exception AsException Unable to initialize Map Classes
	 *
	 */
	public synchronized void login(UserSessionContext ctx) 
		throws AsAuthenticationException, AsException {

    // The context is ignored, so this behaves exactly like login().
    this.login();       // don't need to keep track of more info.

	}

  public synchronized void login() 
	  throws AsAuthenticationException, AsException {

    // Connects only once: while m_db is set, later calls return at once. logout() clears m_db, so
    // the next call reconnects.
    if (m_db==null) {
      try {
        m_db = (AbstractDb)m_dbClass.newInstance();

        // allow the port number to be set when configured
        int portno = getPort();
        // With -1, m_db keeps whatever port it already has.
        if (portno != -1)
          m_db.setPort(portno);

        Log.info(m_logger,"BEER1002", new Object[] { m_dbHostName });
        Log.info(m_logger,"BEER1003", new Object[] { m_dbInstanceName });
        Log.info(m_logger,"BEER1004", new Object[] { Integer.valueOf(m_db.getPort()) });
        Log.info(m_logger,"BEER1005", new Object[] { m_connectionUser });

        // Any exception while creating the driver or connecting is logged and rethrown as
        // BEER0864, and m_connected is left unchanged.
        m_connected = m_db.connect(m_dbHostName,m_dbInstanceName,
        	m_connectionUser,m_connectionPassword);

      } catch (Exception e) {
        Log.trace(m_logger,"Error connecting to DB: {0}",new Object[] { e });
        m_db = null;
        throw new AsException(Log.format(m_logger,"BEER0864"),e);
      }

      // A fresh database gets its tables here, an older time-based schema its upgrades.
      if (!CurrentSchemaVersion()) {
        updateSchemaVersion();
      }

      // Runs outside the try, so failures here propagate unwrapped. The result decides whether
      // insert() and newQueryTboMap() use the sequence column.
      m_dbSupportsSequence = m_db.columnExists(m_tableName, "sequence");
      if (m_dbSupportsSequence) {
        // Check if any of the existing rows contain a NULL value
        // A NULL value indicates that the upgrade script was run,
        // but it could not assign a value for the sequence column.
        // This table contains data that needs to be sequenced.
        AbstractAssetMap predicateMap = new AssetMap();
        predicateMap.put("sequence", null, AbstractAssetMap.Operator.EQUAL);
        // login() only ever sets this flag to true and never resets it.
        if (m_db.getCount(m_tableName, predicateMap) != 0) {
          m_containsUnsequencedData = true;
        }

        // Initialize the sequence with the max() found in the table
        Object sequence = m_db.max(m_tableName, "sequence", null);
        // An empty table gives a max of 0 and leaves the shared sequence unchanged.
        if (((Number)sequence).longValue() != 0) {
          m_sequence.setValue((Number)sequence);
        }

      } else {
        // This table does not contain a sequence column.
        // At the time we do the cleanup of events from this table,
        // we will need to determine what events have been processed
        // so that we can clean up this table.
        m_containsUnsequencedData = true;
      }
    } // if (m_db==null)
  }
	/**
	 * Logs out session with the underlying datastore
	 */
	public void logout() {
		// Only drops state. The login() guard on m_db makes the next login open a new connection.
		try {
			m_connected = false;
			m_db = null;
		} catch (Exception e) {}
	}

	/**
	 * Reads from the UTE_TB_Data view, not m_tableName, and does not check m_connected. A null
	 * instid selects all rows, ordered by time, earliest first. Any failure, including a null
	 * m_db, is logged and the list is returned as it stands, possibly empty.
	 */
	public Vector<AbstractAssetMap> GetTBList(String instid) {

		StringBuffer query = null;
		AbstractAssetMap valueMap = new AssetMap();
		valueMap.put("name", null);
		valueMap.put("type", null);
		valueMap.put("time", null);
		valueMap.put("instid", null);
		valueMap.put("id", null);

		AbstractAssetMap predicateMap = new MultiValueAssetMap();
		
		if (instid != null) {
			predicateMap.put("instid", instid.toString(), AbstractAssetMap.Operator.EQUAL);
		}

		predicateMap.setOrderByColumn(new DbColumn("time ASC"));
		
		Vector mapList = new Vector();

		try {
			m_db.get(m_UTEViewName, valueMap, predicateMap, mapList);
		} catch (Exception e) {
			Log.trace(m_logger,"failed to get TimeBased list : " + e.getMessage());
		}
		
		return mapList;

    }
	
	/**
	 * Get wait object(s) with the provided id.
	 *
	 * @param guid - id of wait object
	 * @param includeContent - whether to include the content column
	 *
	 * @return Collection of maps for all returned objects
	 *
	 * @exception AsException Unable to read wait objects
	 * @exception AsAuthenticationException DB not connected
	 */

	public Vector get(GUID guid, boolean includeContent) throws AsException, AsAuthenticationException {
		StringBuffer query = null;
		// for get(guid) we don't pass in the TBO so we are not filling it out
		// we just have the guid
		AbstractAssetMap valueMap = newQueryTboMap(includeContent);

		AbstractAssetMap predicateMap = new MultiValueAssetMap();

		Vector mapList = new Vector();
		predicateMap.put("id",guid, AbstractAssetMap.Operator.EQUAL);
		// Failures propagate to the caller; the finally only clears the query maps.
		try {
			// Get all of the tbo's found and puts them in the mapList Vector object passed in.
			m_db.get(m_tableName, valueMap, predicateMap, mapList);
			Log.trace(m_logger,"mapList size: {0}",new Object[] {mapList.size()});
		} finally {
			valueMap.clear();
			valueMap = null;		
			predicateMap.clear();
			predicateMap = null;		
		}
		return mapList;
	}

	/**
	 * queryLimit is passed straight to m_db.get. Rows are ordered by firetime, earliest first.
	 * Partition ids filter as in remove(Date, int, String[], boolean).
	 */
	public Vector get(boolean includeContent, String []partitionIDs, boolean bPartitionZero, int queryLimit)
    throws AsException, AsAuthenticationException
  {

    StringBuffer query = null;
    AbstractAssetMap valueMap = newQueryTboMap(includeContent);

    AbstractAssetMap predicateMap = new MultiValueAssetMap();

    Vector mapList = new Vector();
    
    // partition filters
    if(partitionIDs!=null) {
      for (int i=0;i<partitionIDs.length;i++){
        if(bPartitionZero) {
          predicateMap.put("info", partitionIDs[i],
            AbstractAssetMap.Operator.NOT_EQUAL, AbstractAssetMap.LogicalOperator.AND);
        }
        else {
          predicateMap.put("info", partitionIDs[i],
            AbstractAssetMap.Operator.EQUAL, AbstractAssetMap.LogicalOperator.OR);
        }
      }
    }

    predicateMap.setOrderByColumn(new DbColumn("FIRETIME ASC"));
	
    try {
      // Get all of the tbo's found and puts them in the mapList Vector object passed in.
      m_db.get(m_tableName, valueMap, predicateMap, mapList, queryLimit);
      Log.trace(m_logger,"mapList size: {0}",new Object[] {mapList.size()});

    } finally {
      valueMap.clear();
      valueMap = null;		
      predicateMap.clear();
      predicateMap = null;		
    }

    return mapList;
  }

  /**
   * "sequence" is listed only once login() has found that column, so call this after login().
   */
  public AssetMap newQueryTboMap(boolean includeContent) {

    AssetMap map = new AssetMap();
    // The content column is only included when requested.
    map.put("id", null);
    map.put("type", null);
    map.put("streamid", null);
    map.put("workflowid", null);
    map.put("firetime", null);
    map.put("expiretime", null);
    map.put("createtime", null);
    map.put("event_inst", null);
    map.put("info", null);
    if (includeContent) {
      map.put("content", null);
    }
    if (m_dbSupportsSequence) {
      map.put("sequence", null);
    }
    return map;
  }

  /**
   * Creates the SchemaManager on first use, and the tables if the database has none.
   * updateSchemaVersion() uses m_schema without creating it, so this must run first.
   */
  public boolean CurrentSchemaVersion() throws AsException {

    if (m_schema == null) {
      m_schema = new SchemaManager(m_db);
      if (!m_schema.WBETablesFound()) {
        m_schema.CreateWBETables();
      }
    }

    return (m_schema.CheckSchemaVersion(TB_SCHEMA_PARAM, TB_SCHEMA_VER) == SchemaManager.SchemaState.OK);
  }

  public void updateSchemaVersion() throws AsException {

    AbstractDb db = m_schema.getDb();
    int schemaVersion = -1;

    try {
      schemaVersion = m_schema.GetCurrentVersion();

      // Each case falls through to apply all later upgrades
      switch (schemaVersion) {
        // -1 runs every script. Version 2 runs the v3 script and both upgrade scripts, 3 runs both
        // upgrade scripts, and 4 runs only the last. Any other value, including TB_SCHEMA_VER,
        // runs nothing. TB_SCHEMA_VER is then recorded.
        case -1:
          m_schema.executeSQLStatements(db,"tbstore_v2.sql",false);
        case 2:
          if (db.getDatabaseType() == 2) {   // Oracle
             m_schema.executeSQLStatements(db,"tbstore_v3ora.sql",false);
          }
          else {
             m_schema.executeSQLStatements(db,"tbstore_v3.sql",false);
          }
        case 3:
          m_schema.executeSQLStatements(db,"upgrade_801/tbupdate.sql",false);
        case 4:
          m_schema.executeSQLStatements(db,"upgrade_851/tbupdate.sql",false);
        default:
          break;
    }
      m_schema.LogCurrentVersion(TB_SCHEMA_PARAM, TB_SCHEMA_VER);
    } catch (Exception e) {
      // schemaVersion is still -1 here if reading the stored version failed.
      Log.trace(m_logger, "{0} Schema version is: {1}",
        new Object[] {TB_SCHEMA_PARAM, schemaVersion});
      throw new AsException(e);
    }
  }

  /**
   * Opens a connection from the configured settings and prints any failure. It does nothing else.
   */
  public static void main(String args[]) {

    DbTimeBasedStore dbStore = new DbTimeBasedStore();
    try {
    	dbStore.login();
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }

  /**
   * The table name is static, so every instance returns the same value.
   */
  public String getTableName() {
    return m_tableName;
  }
}
