package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.db.AbstractDb;
import com.ibm.wbe.db.DbTimeBasedStore;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is an interface to the persistent repository of time-based objects
 * (events, actions, etc.). It is used to persist objects and query from and
 * clean up persistence.
 * 
 * This class uses the <code>DbTimeBasedStore</code> and
 * <code>AsTimeBasedMetaObject</code> classes to access a database repository.
 * 
 * 
 */
public class AsTimeBasedObjectRepository extends AsObject {

  private final static Logger m_logger = Logger.getLogger(
		  AsTimeBasedObjectRepository.class.getName(),
		  "com.ibm.wbe.model.messages");	  

  private DbTimeBasedStore m_storage = null;
	
  /**
   * The statistics counters are static, so they accumulate across all repository instances.
   */
  private static long m_totalRemoveTicks = 0;

  private static long m_removeCount = 0;

  private static long m_totalInsertTicks = 0;

  private static long m_insertCount = 0;

  private static long m_totalQueryTicks = 0;

  private static long m_queryCount = 0;

  /**
   * Evaluated once, when the class loads. Raising the log level to FINEST later does not turn on
   * statistics collection.
   */
  private static boolean m_collectDbStats = m_logger.isLoggable(Level.FINEST);
  
  public static final int FULL = 0;
  public static final int INFO = 1;
  public static final int GUID = 2;

  /**
   * 3600000 ms is one hour.
   */
  private static long m_unit = 3600000L;

  private static String unknown = "Unknown";
  
  /**
   * Constructor for creating a repository of time based objects. Logs in to
   * the underlying store and determines whether the database supports the
   * FETCH FIRST clause.
   * 
   * @exception AsException
   *                Thrown when the login to the store failed.
   */
  public AsTimeBasedObjectRepository() throws AsException {

    m_storage = new DbTimeBasedStore();

    try {
      // A failed login is logged and rethrown, so the constructor never returns without a
      // logged-in store.
      m_storage.login();
    } catch (AsException e) {
      Log.severe (m_logger, "BEER_TIME_BASED_OBJECT_DB_ERROR");
      //Dynamic LOG: Dynamic LOG: An exception occured while attempting to login to the TbeRepository.
      FFDC.processException(e, AsTimeBasedObjectRepository.class.getName(), "80");
      throw e;
    }
    AbstractDb db = m_storage.getDb();
    if (db != null) {
      // probe whether the database accepts the FETCH FIRST clause
      Vector assetVector = new Vector();
      // A one-row FETCH FIRST query is used as a probe. Any exception is taken to mean the clause
      // is unsupported, and the store is told not to use it.
      String query = new String("select * from " +
    		  						m_storage.getTableName() + " fetch first 1 rows only");
      boolean useFetchFirst = true;
      try {
          db.query(query, assetVector);    	  
      } catch (Exception e) {
    	  useFetchFirst = false;
      }
      db.setUseFectchFirst(useFetchFirst);
      
      // The metadata lookup runs only when FETCH FIRST is used and INFO logging is on. If it
      // fails, the name and version stay "Unknown" and the message is still logged.
      if (useFetchFirst)	
      if (m_logger.isLoggable(Level.INFO)) {
		  Connection conn = null;
		  String dbName = unknown;
		  String dbVersion = unknown;
		  
		  try {
			  // The connection is opened only to read the product name and version. It is closed
			  // on both the error path and the finally path.
			  conn = db.getConnection();
			  DatabaseMetaData md =conn.getMetaData();
			  dbName =  md.getDatabaseProductName();
			  dbVersion = md.getDatabaseProductVersion();
		  } catch (Exception ex) {
			try {
				if (conn != null)
					conn.close();
				conn = null;
			} catch (Exception e) {;} finally {
				conn = null;
			}
		  } finally {
			try {
				if (conn != null)
					conn.close();
				conn = null;
			} catch (Exception e) {;} finally {
				conn = null;
			}
		  }
        Log.info(m_logger, "Using FETCH FIRST SQL clause for querying table {0} on {1} (version {2}), where applicable", 
        		new Object[] {m_storage.getTableName(), dbName, dbVersion});
      }
    }
  }

  public void logout() {
	m_storage.logout();  
  }

  private static synchronized void updateQueryTime(long queryTime, int count) {
    m_queryCount += count;
    m_totalQueryTicks += queryTime;
  }

  private static synchronized void updateRemoveTime(long removeTime, int count) {
    m_removeCount += count;
    m_totalRemoveTicks += removeTime;
  }

  private static synchronized void updateInsertTime(long insertTime) {
    m_insertCount++;
    m_totalInsertTicks += insertTime;
  }

  /**
   * Uses integer division over everything recorded, e.g. 500 ms for 4 removed objects gives 125.
   * Counts are rows removed, not calls. Returns 0 until something is recorded.
   */
  public long getAverageRemoveTime() {
    synchronized (AsTimeBasedObjectRepository.class) {
      if (m_totalRemoveTicks == 0 || m_removeCount == 0)
        return 0;
      else
        return m_totalRemoveTicks / m_removeCount;
    }
  }

  /**
   * Inserts are counted once per save call, so this is milliseconds per saved object. Returns 0
   * until one is recorded.
   */
  public long getAverageInsertTime() {
    synchronized (AsTimeBasedObjectRepository.class) {
      if (m_totalInsertTicks == 0 || m_insertCount == 0)
        return 0;
      else
        return m_totalInsertTicks / m_insertCount;
    }
  }

  public long getAverageQueryTime() {
    synchronized (AsTimeBasedObjectRepository.class) {
      if (m_totalQueryTicks == 0 || m_queryCount == 0)
        return 0;
      else
        return m_totalQueryTicks / m_queryCount;
    }
  }

  public long getTotalInsertCount() {
    synchronized (AsTimeBasedObjectRepository.class) {
      return m_insertCount;
    }
  }

  /**
   * Save the given time based object in the repository.
   * 
   * @param obj
   *            the time based object to store.
   * 
   * @exception AsException
   *                Thrown if the time based object could not be saved in the
   *                container.
   */
  public void save(AsTimeBasedObject obj) throws AsException, AsAuthenticationException {
    long start = 0;

    if (m_collectDbStats)
      start = System.currentTimeMillis();

    GUID event_inst = null;
    GUID asset_id = null;
    // Each subtype puts different GUIDs into the event_inst and asset_id columns; for a synthetic
    // event, the object's own GUID becomes event_inst. Any other subtype is stored with both
    // values null.
    if (obj instanceof AsTimeBasedEvent) {
    	event_inst = ((AsTimeBasedEvent)obj).getOrigEventGUID();
    	asset_id = ((AsTimeBasedEvent)obj).getEventGUID();
    } else if (obj instanceof AsTimeBasedAction) {
    	event_inst = ((AsTimeBasedAction)obj).getEventGUID();
    	asset_id = ((AsTimeBasedAction)obj).getActionGUID();
    } else if (obj instanceof AsTimeBasedSyntheticEvent) {
    	event_inst = ((AsTimeBasedSyntheticEvent)obj).getGUID();
    	asset_id = ((AsTimeBasedSyntheticEvent)obj).getEventGUID();    	
    }
    m_storage.insert (new AsTimeBasedMetaObject(obj), event_inst, asset_id);

    if (m_collectDbStats)
      updateInsertTime(System.currentTimeMillis() - start);
  }

  public Vector getTimeBasedObjects(GUID guid, boolean includeContent) throws AsException, AsAuthenticationException {
    return m_storage.get(guid, includeContent);
  }

  /**
   * Retrieve the time based objects from persistence.
   * 
   * @param includeContent
   *            whether the content of the objects is retrieved
   * @param id
   *            the partition ids used to filter the objects retrieved
   * @param bPartitionZero
   *            whether partition zero is included
   * @param queryLimit
   *            the query limit passed to the store
   * 
   * @return a Vector of time based objects from the time based repository (Store)
   * 
   */
  public Vector getTimeBasedObjects(boolean includeContent, String[] id, boolean bPartitionZero, int queryLimit) throws AsException, AsAuthenticationException {
    if (m_collectDbStats) {
      long qStart = System.currentTimeMillis();
      Vector rList = m_storage.get(includeContent, id, bPartitionZero, queryLimit);
      // The query count grows by the number of rows returned, not by one per call, so the average
      // is time per object. For example, two calls of 30 ms returning 10 rows in total give 6 ms.
      updateQueryTime(System.currentTimeMillis() - qStart, rList.size());
      return rList;
    } else
      return m_storage.get(includeContent, id, bPartitionZero, queryLimit);
  }

  /**
   * Remove the time based objects of the given type up to the given date.
   * Nothing is removed if no date is given.
   * 
   * @return the number of removed objects
   */
  public int clearOldTimeBasedObject (Date end, int type, String[] partitionIds, boolean bPartitionZero) throws AsException, AsAuthenticationException {
    // A null end removes nothing and returns 0 without touching the store.
    if (end != null) {
      long start = 0;

      if (m_collectDbStats)
	  start = System.currentTimeMillis();

      int rval = m_storage.remove(end, type, partitionIds, bPartitionZero);

      if (m_collectDbStats)
	  updateRemoveTime(System.currentTimeMillis() - start, rval);

      return rval;
    }
    return 0;
  }
  
  public boolean removeTimeBasedObject(GUID guid) {
    int rval;

    // A null guid returns false at once. Store errors are logged and reported as false rather than
    // thrown.
    if (guid == null)
      return false;

    try {
      long start = 0;

      if (m_collectDbStats)
	  start = System.currentTimeMillis();

      rval = m_storage.remove(guid);

      if (m_collectDbStats)
	  updateRemoveTime(System.currentTimeMillis() - start, rval);
    } catch (AsException e) {
      Log.trace(m_logger, "Error removing time based object.");
      //Dynamic LOG: Dynamic LOG: An exception occured removing the time based object from the Store
      FFDC.processException(e, AsTimeBasedObjectRepository.class.getName(), "355", this);
      return false;
    }
    return true;
  }

  /**
   * Remove all time based objects from persistence.
   * 
   * 
   */
  public boolean removeTimeBasedObjects () {
    int rval;

    // Store errors are logged and reported as false rather than thrown.
    try {
      long start = 0;

      if (m_collectDbStats)
	  start = System.currentTimeMillis();

      rval = m_storage.remove ();

      if (m_collectDbStats)
	  updateRemoveTime(System.currentTimeMillis() - start, rval);
    } catch (AsException e) {
      Log.trace(m_logger, "Error removing time based object.");
      //Dynamic LOG: Dynamic LOG: An exception occured removing the time based object from the Store
      FFDC.processException(e, AsTimeBasedObjectRepository.class.getName(), "355", this);
      return false;
    }
    return true;
  }

  public boolean removeTimeBasedObjects(WorkflowInfo wfinfo) {
    int rval;    
    try {
      long start = 0;
      if (m_collectDbStats)
	  start = System.currentTimeMillis();
		// wfinfo must not be null.
		rval = m_storage.remove (wfinfo.getWorkflowID(), wfinfo.getStreamID());
      if (m_collectDbStats)
		  updateRemoveTime(System.currentTimeMillis() - start, rval);
    } catch (AsException e) {
      Log.trace(m_logger, "Error removing time based object.");
      //Dynamic LOG: Dynamic LOG: An exception occured removing the time based object from the Store
      FFDC.processException(e, AsTimeBasedObjectRepository.class.getName(), "355", this);
      return false;
    }
    return true;    
  }

  /**
   * ============================= FOR TESTING ONLY ==========================
   */
  public static void main(String[] args) {
    
	AsTimeBasedObjectRepository repository = null;
    AsTimeBasedEvent tbEvent = new AsTimeBasedEvent();    

    System.out.println("AsTimeBasedObjectRepository: Persist Event Harness.");
    if (args.length < 2) {
      System.out
	  .println("usage: AsTimeBasedObjectRepository <count> <event packet filename>");

      System.exit(-1);
    }
    String countString = args[0];
    String eventPacketFilename = args[1];
    int count = 50;
    // Three minutes in milliseconds; the first fire time is 180000 ms after the harness starts.
    int delay = (3 * 60 * 1000);

    try {
		System.out.println ("Count Arg: " + countString);
		// An unparsable count keeps the default of 50.
		count =Integer.parseInt (countString);
    } catch (Exception e) {
      System.out.println("Unable to parse count.  Generating "
	  + Integer.toString(count) + " events.");
    }

    System.out.println("Generating " + Integer.toString(count)
	+ " events using packet file: " + eventPacketFilename);
    try {
      repository = new AsTimeBasedObjectRepository();

      Date now = new Date();
      long ticks = now.getTime();
      ticks += delay;

      StringBuffer sb = new StringBuffer();
      char[] b = new char[1024];

      try {
	  FileReader reader = new FileReader(eventPacketFilename);
	  int n;
	  while ((n = reader.read(b)) > 0) {
	    sb.append(b, 0, n);
	  }
	  reader.close();
      } catch (FileNotFoundException fnfe) {
	  System.out
	      .println("The specified event packet file was not found."
		  + eventPacketFilename);
	  System.exit(-1);
      } catch (IOException ioe) {
	  System.out.println("An exception occured while reading packet.");
	  System.out.println(ioe.toString());
	  ioe.printStackTrace();
	  System.exit(-1);
      }

      String eventPacket = sb.toString();

      java.util.Date startTime = new java.util.Date();

      for (int i = 1; i <= count; i++) {

	  tbEvent = new AsTimeBasedEvent();
	  tbEvent.setGUID();
	  tbEvent.setRuleGUID(new GUID(
	      "C5122FFF_2B28_063F_8691_C0A832376DF5"));
	  tbEvent.setAdapterName("DemoQuoteWeb");
	  tbEvent.setAdapterVersion("2.2");
	  tbEvent.setAdapterType("event");
	  tbEvent.setEventGUID(new GUID(
	      "9C3A695B_3069_46D6_9BEB_3FA313F07C48"));
	  tbEvent.setEventName("CloseDoor1");

	  tbEvent.setEventPacketBundle(eventPacket);
		    
	  tbEvent.setCreateTime();
	  tbEvent.setFireTime(new Date(ticks));
	  // This runs after the fire time is set, so events 1 to 10 share a fire time, events 11 to 20
	  // fire 100 ms later, and so on.
	  if (i % 10 == 0) {
	    ticks += 100;
	  }
	  
	  repository.save(tbEvent);
	  tbEvent = null;
      }
	    
      System.out.println("Event Insert took: " + Long
	      .toString(new java.util.Date().getTime()
	      - startTime.getTime())
	      + " ms");
    } catch (AsException e) {
      //Dynamic LOG: An exception occured while using the AssetRepository.
      FFDC.processException(e, AsTimeBasedObjectRepository.class.getName(), "464");
    }
  }

}
