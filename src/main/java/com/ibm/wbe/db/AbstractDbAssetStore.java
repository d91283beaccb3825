/*
 * Keeps versioned assets in two relational tables: an asset table with one row per asset version
 * (id, version, latest flag, lock columns, content) and a label table that maps a label and an
 * asset id to one version. Each operation checks that the session context carries a user, builds
 * AssetMap value and predicate maps, passes them through the extend*UIDFields hooks so subclasses
 * can add scoping columns, and hands them to m_db for get, insert, update, remove or query. login
 * must run first, because every other call uses the m_db it creates. Labelling several assets,
 * reverting to a label and locking a list run on one connection with autocommit off, and they
 * commit or roll back as a unit. The versioning scheme works like this: update writes version N as
 * the latest row and clears the latest flag and the lock on version N-1, and a requested version
 * of zero or less means the row flagged latest.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetMetaObject;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.model.AsCheckPoint;
import com.ibm.wbe.model.AsNoSuchObjectException;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.AsObjectLockedException;
import com.ibm.wbe.session.UserSessionContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class implements the IAsStorage interface.  This implementation talks
 * to a relational database to retrieve the persistent asset data.
 *
 * Within the store implementation, information is kept in tables, referred to
 * as asset tables.  The actual content of the data is stored in rows, with
 * well known column values used to denote specific state about the rows
 * (id, version, etc).  The actual data for a row is stored in the content 
 * column.
 * 
 * Where possible, transactions are used to modify the state of existing rows,
 * or to insert new rows.
 */
public abstract class AbstractDbAssetStore extends AssetDb implements IAsStorage {
	/**
	 * Passed as the source class to every FFDC.processException call and to the logger's entering
	 * and exiting trace.
	 */
	private static final String className = AbstractDbAssetStore.class.getName();
	/**
	 * The logger is bound to a resource bundle, so the message keys given to Log.format,
	 * Log.severe and the other Log calls are looked up there.
	 */
	private static final Logger m_logger = Logger.getLogger(AbstractDbAssetStore.class.getName(), "com.ibm.wbe.db.messages");

	/**
	 * Set from the result of connect in login and cleared by logout; of the methods here, only
	 * insert checks it before touching the database.
	 */
	protected  boolean m_connected = false;
	/**
	 * Table names that every statement in this class builds on; they stay null until the
	 * subclass's determineAssetTableNames fills them in.
	 */
	protected  String m_assetTable = null;
	protected  String m_labelTable = null;

	public AbstractDbAssetStore()
	{
		// This abstract call runs while the subclass is still being constructed, before the
		// subclass's own field initializers and constructor body, so an override must not rely on
		// state they set up.
		determineAssetTableNames();
	}
	
	protected abstract void determineAssetTableNames();
	
    /**
     * First fills the caller's list with metadata (no content) of every latest-version row, then
     * deletes each entry's asset and label rows. Because the loop walks the whole list, entries
     * already in it before the call are removed as well, and the list is left holding what was
     * deleted.
     */
    public void removeAll(UserSessionContext uctx, AsObjectList metaObjectList) throws AsException, AsAuthenticationException {
        checkAuthentication(uctx);
        // populate metaObjectList with list of assets to be removed
        listAvailableRecords(uctx, metaObjectList);
        for (Iterator it = metaObjectList.iterator(); it.hasNext(); ) {
            AsAssetMetaObject metaObject = (AsAssetMetaObject)it.next();
            // removeAllAssetVersions matches on id only, so every version of each listed asset
            // goes, not just the latest one.
            removeAllAssetVersions(uctx, metaObject);
        }
    }

	/**
	 * Deletes nothing. It clears the latest flag on the row with this id and version, so lookups
	 * by latest=1 stop finding it while reads by explicit version still do.
	 */
	@Override
    public void removeLatestAssetVersion(UserSessionContext uctx, AsAssetMetaObject metaObject) throws AsException, AsAuthenticationException { 
        AssetMap predicateMap = new AssetMap();

        predicateMap.put("id",metaObject.getGUID().toString());
        predicateMap.put("version",metaObject.getVersion());
        extendAssetUIDFields(predicateMap, false);

        AssetMap valueMap = new AssetMap();
        valueMap.put("latest",new Integer(0));

        // The returned row count is not used, so an id and version pair that matches no row leaves
        // the table unchanged without an error.
        m_db.update(m_assetTable,valueMap,predicateMap);
    }

	/**
	 * Removes the rows in two steps: first every asset row for the id, then every label row naming
	 * that id, so no label keeps pointing at a deleted version.
	 */
	@Override
    public void removeAllAssetVersions(UserSessionContext uctx, AsAssetMetaObject metaObject) throws AsException, AsAuthenticationException {
        // remove the asset table rows for the specific asset
        AssetMap map = new AssetMap();
        map.put("id", metaObject.getGUID().toString());
    	    extendAssetUIDFields(map, false);
        m_db.remove(m_assetTable, map);

        // remove any label table rows for the specific asset
        //  all versions of this asset are removed from all labels
        AssetMap labelMap = new AssetMap();
        labelMap.put("id", metaObject.getGUID().toString());
	    extendLabelUIDFields(labelMap, false);
        m_db.remove(m_labelTable, labelMap);        
    }

	/**
	 * Adds a new asset version row. It is rejected if a row with the same id and version already
	 * exists.
	 */
	@Override
    public void insert(UserSessionContext uctx, AsAssetMetaObject metaObject) throws AsException {

    	if (uctx == null || uctx.getUser() == null) {
    		throw new AsException(Log.format(m_logger, "BEER_INVALID_SESSION_CONTEXT_ERROR"));
    	}
        
    	if (!this.m_connected) {
              final String msg = Log.format(m_logger, "BEER_DB_NOT_CONNECTED_ERROR");
              throw new AsAuthenticationException(msg);
        }

        // The map starts from the metadata object's column values; the three puts then force the
        // stored row to be latest and unlocked, whatever the object says.
        AssetMap map = new AssetMap(metaObject);
        map.put("latest", new Integer(1));  // set the latest to be true for this version;
        map.put("locked", new Integer(0));
        map.put("lockedby", new String());

    	extendAssetUIDFields(map, false);

        // The query map serves as both the select list and the predicate. The get may fill it in,
        // but only the returned row count matters.
        AssetMap queryMap = new AssetMap();
        queryMap.put("id",metaObject.getGUID().toString());
        queryMap.put("version",metaObject.getVersion());
        extendAssetUIDFields(queryMap, false);
	
        int recordCount = 0;
        // A failed existence lookup is logged and leaves the count at zero, so the insert is still
        // tried and the database itself decides whether the row can be added.
        try {
            recordCount = m_db.get(m_assetTable, queryMap, queryMap);
        } catch (AsException e) {
            FFDC.processException(e, className, "probe1");
            Log.severe(m_logger, "BEER0871", new Object[] { e });
        }
        // Any match rejects the call. For example, inserting id A version 2 when A version 2
        // exists fails, but A version 3 passes the check.
        if (recordCount != 0) {
            throw new AsException(Log.format(m_logger, "BEER_OBJECT_EXISTS_ERROR"));
        }
        try { 
            // Any insert failure, checked or not, is rethrown wrapped in AsException with the
            // original as its cause.
            m_db.insert(m_assetTable, map);
        } catch (Exception e) {
            FFDC.processException(e, className, "probe2", this);
            Log.trace(m_logger, "An error occurred: {0}", new Object[] { e });
            throw new AsException(e);
        }
    }

	/**
	 * Synchronized so that two concurrent logins cannot both see m_db as null and each build an
	 * instance. Once m_db exists, later logins only check the context and reuse it, including the
	 * database user name set by the first login.
	 */
	@Override
    public synchronized void login(UserSessionContext uctx) throws AsAuthenticationException, AsException {
    	checkAuthentication(uctx);
    	
        if (m_db == null) {

            try {
                // Creates the AbstractDb implementation named by m_dbClass through its no-argument
                // constructor.
                m_db = (AbstractDb) m_dbClass.newInstance();

                // use database port defined or just allow subclass to connect with 
                // its default.
                if (m_dbPort != -1) {
                	m_db.setPort(this.m_dbPort);
                }

                // Set the database user name to the name of the user that is logging in
                    m_db.setUsername(uctx.getUser().getLoginName());
                Log.info(m_logger, "BEER_INSTANCE_ASSET_DB_HOST_NAME", new Object[] { m_dbHostName });
                Log.info(m_logger, "BEER_INSTANCE_ASSET_DB_INSTANCE",  new Object[] { m_dbInstanceName });
                Log.info(m_logger, "BEER_INSTANCE_ASSET_DB_PORT",      new Object[] { m_db.getPort() });
                Log.info(m_logger, "BEER_INSTANCE_ASSET_DB_USER",      new Object[] { m_connectionUser });

                // The boolean returned by connect becomes m_connected, which both insert and the
                // finally block below depend on.
                m_connected = m_db.connect(m_dbHostName, m_dbInstanceName, m_connectionUser, m_connectionPassword);

                // A fresh database gets its tables here.
                SchemaManager schema = new SchemaManager();
                if (!schema.WBETablesFound()) {
                    schema.CreateWBETables();
                }
            } catch (Exception e) {
                // If connect succeeded but the schema check or table creation throws, m_connected
                // is already true, so the finally block keeps m_db while the wrapped exception
                // still reaches the caller.
                FFDC.processException(e, className, "probe3", this);
                Log.severe(m_logger, "BEER0883", new Object[] { m_dbInstanceName, e });
                throw new AsException(Log.format(m_logger, "BEER0883", new Object[] { m_dbInstanceName, e }), e);
            } finally {
                // Without a connection, the next login builds and connects a fresh instance.
                if (!m_connected) {
                    m_db = null;
                }
            }
        }
    }

	@Override
    public void logout() {
        try {
            m_connected = false;
            m_db = null;
        } catch (Exception e) {
            FFDC.processException(e, className, "probe4", this);
        }
    }

    /**
     * Fills the caller's object with the stored metadata but not content, since the select map is
     * built without the content column.
     */
    public void getMetaData(UserSessionContext uctx, AsAssetMetaObject metaObject) throws AsException, AsAuthenticationException, AsObjectLockedException, AsNoSuchObjectException {
    	checkAuthentication(uctx);
    	
        AssetMap predicateMap    = new AssetMap();
        predicateMap.put("id", metaObject.getGUID().toString());
        // a version of zero or less requests the latest version
        if (metaObject.getVersion() <= 0) {
            if (metaObject.getVersion() == 0) {
                Log.trace(m_logger, "WARNING!! - OLD VERSION REQUEST DETECTED.");
            }
            predicateMap.put("latest", new Integer(1));
        } else {
            predicateMap.put("version", new Integer(metaObject.getVersion()));
        }
        extendAssetUIDFields(predicateMap, false);
        AssetMap queryMap = newQueryAssetMap(false, m_assetTable);

        int rc = m_db.get(m_assetTable, queryMap, predicateMap);
        // Both cases throw AsNoSuchObjectException and differ only in log level: a negative
        // version (latest requested) logs at info, while zero or positive logs at severe. For
        // example, a missing asset asked for with version 0 still logs severe, because the test is
        // strictly less than zero.
        if (rc == 0) {
            String msg;
            if( metaObject.getVersion() < 0 ) {
                 msg = Log.info(m_logger, "BEER_RETRIEVE_LATEST_VERSION_FAIL", new Object[] { metaObject.getGUID() });
            } else {
                msg = Log.severe(m_logger, "BEER_RETRIEVE_ASSET_VERSION_ERROR", new Object[] { metaObject.getGUID(), new Integer(metaObject.getVersion()) });
            }
            throw new AsNoSuchObjectException(msg);
        }
        
        // Checks the returned row against the request. The GUID must always match. The version is
        // compared only when an explicit positive version was asked for, because a latest lookup
        // may return any version number.
        GUID mapGUID = new GUID((String)queryMap.get("id"));
        Integer version = (Integer)queryMap.get("version");
        if( !mapGUID.equals( metaObject.getGUID()) ||
            (metaObject.getVersion() > 0 && version != null && metaObject.getVersion() != version.intValue()) ) {
            throw new AsException(Log.format(m_logger, "BEER0928", new Object[] { metaObject.getGUID() }));
        } else {
            metaObject.set(queryMap);
        }
    }

	/**
	 * Finds every GUID whose rows carry this name and type, then reads each one through the
	 * single-object get. It returns true if at least one asset was read, and the list only gains
	 * entries for assets actually read.
	 */
	@Override
    public boolean get(UserSessionContext ctx, String name, int type, boolean checkout, boolean ignoreMissing, AsObjectList readAssets) throws AsAuthenticationException, AsNoSuchObjectException, AsException {
        boolean anyRead = false;

            // Select the list of the GUIDs of assets which match the name/type
            // parameters.
            AssetMap predicateMap = new AssetMap();
            predicateMap.put("name", name);
            predicateMap.put("type", new Integer(type));
            extendAssetUIDFields(predicateMap, false);

            AssetMap valueMap = new AssetMap();
            // Every version has its own row, so each GUID is selected once.
            valueMap.put("DISTINCT id", null);

            Vector<AbstractAssetMap> results = new Vector<AbstractAssetMap>();
            int rowCount = m_db.get(m_assetTable, valueMap, predicateMap, results);
            
            if (rowCount > 0) {
                for (AbstractAssetMap result : results) {
                    // Get the result GUID.
                    String guidStr = (String)result.get("id");
                    
                    // Read the specified asset.
                    AsAssetMetaObject newMO = new AsAssetMetaObject();
                    newMO.setGUID(new GUID(guidStr));
                    
                    // newMO carries only the GUID and whatever version its no-argument constructor
                    // leaves; a version of zero or less makes the single-object get read the
                    // latest row. With checkout set, each asset is locked before it is read, so a
                    // lock failure part way through throws while the assets before it stay locked.
                    boolean assetRead = get(ctx, newMO, checkout, ignoreMissing);
                    if (assetRead) {
                        readAssets.add(newMO);
                        anyRead = true;
                    }
                    
                } // end READ-ALL-RECORDS-RESULT-LOOP
            }
        
        return anyRead;
    }   

	/**
	 * Reads one asset with content, optionally locking it first. A missing row returns false when
	 * ignoreMissing is set and throws otherwise.
	 */
	@Override
    public boolean get(UserSessionContext uctx, AsAssetMetaObject metaObject, boolean checkout, boolean ignoreMissing) throws AsException, AsAuthenticationException, AsObjectLockedException {
        boolean assetRead = false;
    	checkAuthentication(uctx);
		  
        // The lock is taken before the read. When the row is missing, the lock's holder lookup
        // finds no row and reports the holder as Unknown, so with checkout a missing asset usually
        // ends as an AsObjectLockedException rather than a false return.
        if (checkout)
            lock(uctx,metaObject);

        AssetMap predicateMap = new AssetMap();
        predicateMap.put("id", metaObject.getGUID().toString());
        if (metaObject.getVersion() <= 0) {
            if (metaObject.getVersion() == 0) {
                Log.trace(m_logger, "WARNING!! - OLD VERSION REQUEST DETECTED.");
            }
            predicateMap.put("latest", new Integer(1));
        } else {
            predicateMap.put("version", new Integer(metaObject.getVersion()));
        }
        extendAssetUIDFields(predicateMap, false);
        // Unlike getMetaData, this select list includes the content column.
        AssetMap queryMap = newQueryAssetMap(true, m_assetTable);

        int rc = m_db.get(m_assetTable, queryMap, predicateMap);
        if (rc != 0) {
            GUID mapGUID = new GUID((String)queryMap.get("id"));
            Integer version = (Integer)queryMap.get("version");
            if( !mapGUID.equals( metaObject.getGUID()) ||
                ( metaObject.getVersion() > 0 && version != null && metaObject.getVersion() != version.intValue()) ) {
                throw new AsException(Log.format(m_logger, "BEER0928", new Object[] { metaObject.getGUID() }));
            } else {
                metaObject.set(queryMap);
                assetRead = true;
            }
        } else if (rc == 0 && !ignoreMissing) {
            String msg = Log.severe(m_logger, 
            							"BEER_RETRIEVE_ASSET_VERSION_ERROR", 
            							new Object[] { metaObject.getGUID(), new Integer(metaObject.getVersion()) });
            throw new AsException(msg);
        }
        return assetRead;
    }   

	/**
	 * Returns the version of the row flagged latest. For example, with versions 1 to 3 and the
	 * flag on 3 it returns 3; after removeLatestAssetVersion clears that flag no row qualifies and
	 * this throws.
	 */
	@Override
    public int getCurrentAssetVersionNumber(UserSessionContext ctx, AsAssetMetaObject metaObject) throws AsException, AsAuthenticationException {
        checkAuthentication(ctx);
        AssetMap queryPredicateMap = new AssetMap();
        AssetMap queryValueMap = new AssetMap();

        queryValueMap.put("version", null);
        queryPredicateMap.put("id",metaObject.getGUID().toString());
        queryPredicateMap.put("latest",new Integer(1));

        extendAssetUIDFields(queryPredicateMap, false);

        int rc = m_db.get(m_assetTable, queryValueMap, queryPredicateMap);
        if(rc > 0) {
            final Integer currentVersion = (Integer)queryValueMap.get("version");
            return currentVersion.intValue();
        } else {
            throw new AsException(Log.format(m_logger, "BEER_RETRIEVE_LATEST_VERSION_FAIL", new Object[] { metaObject.getGUID().toString() }));
        }
    }

	/**
	 * Takes the highest version across all rows of the id, whether flagged latest or not, and
	 * returns 1 when the id has no rows. A missing asset and an asset whose only version is 1
	 * therefore give the same answer.
	 */
	@Override
    public int getMaxAssetVersionNumber(UserSessionContext ctx, AsAssetMetaObject metaObject) throws AsException, AsAuthenticationException {
        checkAuthentication(ctx);

        String sql = "SELECT MAX(VERSION) AS max_version  FROM " + m_assetTable +
          " WHERE " + "id" + "='" + metaObject.getGUID().toString() + "'";
        // firstWhereTerm is false because the statement already has a WHERE clause for the id.
        sql = extendAssetPrepStmtUID(sql, false, false);
    
        AssetMap map = new AssetMap();
        
        int rc = m_db.query(sql, map);
        Integer latestVersion = 1;
        if( rc > 0 ) {
            // MAX over no matching rows still yields one row with a null value, which the null
            // test maps back to 1.
            latestVersion = (Integer)map.get("max_version");
            if (latestVersion==null)
                latestVersion = 1;
        }
        return latestVersion.intValue();
    }

	/**
	 * Returns true when at least one label row carries this label, whatever asset or version it
	 * names.
	 */
	@Override
    public boolean checkLabelExistence(UserSessionContext ctx, String label) throws AsException, AsAuthenticationException {
        checkAuthentication(ctx);
        AssetMap queryPredicateMap = new AssetMap();
        AssetMap queryValueMap = new AssetMap();

        queryValueMap.put("label", null);
        queryPredicateMap.put("label",label);
		  
        extendLabelUIDFields(queryPredicateMap, false);

        int rc = m_db.get(m_labelTable, queryValueMap, queryPredicateMap);
        boolean retVal = false;
        if(rc > 0) {
            retVal = true;
        } 
        return retVal;
    }

    /**
     * This method builds an asset map (AbstractAssetMap) with a collection of
     * well known column names so they can be used in queries of the form:
     *   select * from assettables &lt;widhcertainHEader information&gt;.
     *
     * This method also inserts pre-determined column names.
     *
     * The intent was to keep the number of places that needed to be updated
     * when the table format was changed, to a minimum.
     * @param includeContent whether the content column is selected
     * @param assetTableName
     * @return
     */
    public static AssetMap newQueryAssetMap(boolean includeContent, String assetTableName) {
    	// Each column is prefixed with the table name so the same select list stays unambiguous
    	// when the asset table is joined with the label table in the label-filtered listings.
    	AssetMap map = new AssetMap();
    	map.put(assetTableName + "." + "id", null);
    	map.put(assetTableName + "." + "version", null);
    	    map.put(assetTableName + "." + "name", null);
            map.put(assetTableName + "." + "type", null);
    	    map.put(assetTableName + "." + "locked", null);
    	    map.put(assetTableName + "." + "lockedby", null);
    	    map.put(assetTableName + "." + "enabled", null);
            map.put(assetTableName + "." + "createtime", null);
            map.put(assetTableName + "." + "modifytime", null);
	        map.put(assetTableName + "." + "folder", null);
    	// Listing and metadata reads pass false so the content column, the row's actual data, is
    	// not fetched.
    	if (includeContent) {
    		map.put(assetTableName + "." + "content", null);
    	}
    	return map;
    }

    /**
     * Sort through the objects and perform an update on the label table for
     * each of the metadata objects by updating the version associated with
     * that metaobject with the label asociated.
     *
     */
	@Override
    public void label(UserSessionContext uctx, AsObjectList metaObjectList, String label, boolean overWrite) throws AsException, AsAuthenticationException {
        	checkAuthentication(uctx);
        
        // Checked before a connection is taken, so this rejection leaves nothing to roll back or
        // close.
        if (label == null) {
        	  throw new AsException(Log.format(m_logger, "BEER_REQUEST_LABEL_NULL_ERROR"));
        }

    	Iterator it                = metaObjectList.iterator();
    		
      // As in the list lock method, false asks for a connection with autocommit off; every remove,
      // insert and query below runs on it, and the commit sits after the loop.
      Connection connection = m_db.getConnection(false);
        try {
    	    AsAssetMetaObject metaObj      = null;
    	    
        while (it.hasNext()) {
            metaObj = (AsAssetMetaObject)it.next();
            Log.trace(m_logger, "Labeling Asset: {0}, version: {1} with label: {2}.", new Object[] {metaObj.getGUID(), new Integer(metaObj.getVersion()), label});

            // Label and id together identify one assignment, so a label can point at only one
            // version of a given asset.
            AssetMap predicateMap = new AssetMap();
            predicateMap.put("label", label);
            predicateMap.put("id", metaObj.getGUID().toString());
            extendLabelUIDFields(predicateMap, false);

            // With overWrite set, the existing assignment for this label and asset is deleted
            // first, so the insert below can succeed for any version.
            if (overWrite) {
                m_db.remove(m_labelTable, predicateMap, connection);
            }

            AssetMap insertValueMap = new AssetMap();
            insertValueMap.put("label", label);
            insertValueMap.put("id", metaObj.getGUID().toString());
            insertValueMap.put("version", new Integer(metaObj.getVersion()));
            extendLabelUIDFields(insertValueMap, false);
            
            // Starts at -1 so that a failed insert, whose exception is swallowed, still falls into
            // the check below.
            int rowsInserted = -1;
            
            try {
                rowsInserted = m_db.insert(m_labelTable, insertValueMap, connection);
            } catch (AsException e) {
                // LABELS is keyed on label and id, so an existing assignment fails the insert
            }
            
    			// When the insert did not add exactly one row, the existing assignment decides the
    			// outcome. For example, if label L already points asset A at version 2, asking for
    			// version 2 again passes silently, asking for version 3 throws the
    			// already-assigned error, and finding no single row throws the assignment error.
    			if (rowsInserted != 1) {
                // get the assigned version from the label
                AssetMap queryValueMap = new AssetMap();
                queryValueMap.put("label", null);
                queryValueMap.put("id", null);
                queryValueMap.put("version", null);
  					    extendLabelUIDFields(queryValueMap, false);
                Vector<AbstractAssetMap> labelVector = new Vector<AbstractAssetMap>();
                
                // Reuses the label and id predicate built above, on the same connection, so it
                // also sees rows removed or inserted earlier in this transaction.
                m_db.query(m_labelTable, queryValueMap, predicateMap, labelVector, connection);
            
                if (labelVector.size() == 1) {               
                    AbstractAssetMap valueMap = labelVector.elementAt(0);
                    Integer version = (Integer)valueMap.get("version"); 
                    if (version.intValue() != metaObj.getVersion()) { // no sense labeling as same version
                        throw new AsException(Log.format(m_logger, "BEER_LABEL_ALREADY_ASSIGNED_ERROR", new Object[] { label, version, metaObj.getName() }));
                    }
  	            } else { 
        		      throw new AsException(Log.format(m_logger, "BEER_LABEL_ASSIGNMENT_ERROR"));
        	      }
            }
    			} // end of processing for each file in collection
	        connection.commit();
        } catch(Exception e) {
            Log.severe(m_logger, "BEER_LABEL_DB_TRANSACTION_ERROR");
            FFDC.processException(e, className, "probe5", this);
    	try {
              // If the rollback itself fails, the SQLException is thrown instead and the original
              // error is only logged and passed to FFDC.
              connection.rollback();
    	}
    	catch(SQLException se) {
      	    Log.severe(m_logger, "BEER0890", new Object[] { se });
      	    FFDC.processException(se, className, "probe6", this);
              throw new AsException(se);
    	}
            // After the rollback, the failure is rethrown so that the caller sees nothing was
            // labelled.
            throw new AsException(e);
        } finally {
            try {
                // An exception thrown by close replaces any exception already propagating from the
                // catch block, following Java's finally semantics.
                connection.close();
            } catch(SQLException se) {
                FFDC.processException(se, className, "probe7", this);
            	Log.severe(m_logger, "BEER0881", new Object[] { m_dbInstanceName, m_dbHostName, se });            	
                throw new AsException(se);
            }
        }
    }

    /**
     * Perform the labelling for a single item.
     */
    public void label(UserSessionContext uctx, AsAssetMetaObject metaObject, String label, boolean overWrite) throws AsException, AsAuthenticationException {
        	checkAuthentication(uctx);

    	// turn asset into an AsObjectList so that any labeling problem is only
    	//  fixed in one method
    	AsObjectList metaObjectList = new AsObjectList();
    	metaObjectList.add(metaObject);
 	label(uctx,metaObjectList, label, overWrite);
    }

	@Override
    public void removeAllAssetsAllVersions(UserSessionContext uctx) throws AsException, AsAuthenticationException {
    	// The only predicates are those the subclass hook adds, so the hook sets the scope of this
    	// delete. Label rows are not touched.
    	checkAuthentication(uctx);        

        AssetMap predicateMap = new AssetMap();
    	    extendAssetUIDFields(predicateMap, false);

        m_db.remove(m_assetTable,predicateMap);
    }

	@Override
    public void removeLabel(UserSessionContext uctx, String label) throws AsException, AsAuthenticationException {
        checkAuthentication(uctx);

        AssetMap predicateMap = new AssetMap();
        predicateMap.put("label", label);
    	    extendLabelUIDFields(predicateMap, false);

        m_db.remove(m_labelTable, predicateMap);
    }

	@Override
    public void removeAllLabels(UserSessionContext uctx) throws AsException, AsAuthenticationException {
        // As with removeAllAssetsAllVersions, the hook alone scopes the delete; asset rows are not
        // touched.
        checkAuthentication(uctx);

        AssetMap predicateMap = new AssetMap();
    	    extendLabelUIDFields(predicateMap, false);

        m_db.remove(m_labelTable,predicateMap);
    }

	@Override
    public void revert(UserSessionContext ctx, String label) throws AsException, AsAuthenticationException {
        checkAuthentication(ctx);
        if (label == null) {
        	  throw new AsException(Log.format(m_logger, "BEER_REQUEST_LABEL_NULL_ERROR"));
        }
      Connection connection = m_db.getConnection(false);

        try {
            AsObjectList metaObjectsWithLabel = new AsObjectList();
            // Reads the labelled rows with content through the asset and label join, on the
            // transaction's connection.
            loadAvailableRecords(ctx, metaObjectsWithLabel, connection, label);
    	    // Computes max(version)+1 for each labelled id. The call issues its own query, without
    	    // the transaction's connection.
    	    HashMap<String, Integer> assetVersionMap = getNextVersionNumbers(label);

           // update old latest version to 0
          AssetMap predicateMap = new AssetMap();
          AssetMap valueMap = new AssetMap();
          extendAssetUIDFields(predicateMap, false);
          valueMap.put("latest", new Integer(0));
          m_db.update(m_assetTable, valueMap, predicateMap, connection);
            
          // insert the meta data objects in to the DB 
    	    Integer newAssetVer = null;
    	    for (Object labelledAsset: metaObjectsWithLabel) {
        		AsAssetMetaObject metaObj = (AsAssetMetaObject)labelledAsset;
    
        		// set version and latest flag
        	  newAssetVer = assetVersionMap.get(metaObj.getGUID().toString());
        	  metaObj.setVersion(newAssetVer.intValue());
        	  // ignorePrevLatest is true because the reset above has already cleared every latest
        	  // flag, so the previous version could not pass the usual latest check.
        	  update(ctx, metaObj, connection, true);
      	  }
          connection.commit();
        } catch(Exception e) {
            Log.severe(m_logger, "BEER_LABEL_DB_TRANSACTION_ERROR");
            FFDC.processException(e, className, "probe13", this);
            try {
                connection.rollback();
            } catch(SQLException se) {
                Log.severe(m_logger, "BEER0890", new Object[] { se });
                FFDC.processException(se, className, "probe14", this);
                throw new AsException(se);
            }
            throw new AsException(e);
        } finally {
            try {
                connection.close();
            } catch(SQLException se) {
                FFDC.processException(se, className, "probe15", this);
            	Log.severe(m_logger, "BEER0881", new Object[] { m_dbInstanceName, m_dbHostName, se });
            	throw new AsException(se);
            }
        }
    }

	/**
	 * Maps each asset id to one more than its highest stored version, either for the ids a label
	 * names or, when label is null, for every id in the asset table. For example, an asset with
	 * versions 1, 2 and 3 maps to 4.
	 */
	@Override
    public HashMap<String, Integer> getNextVersionNumbers(String label) throws AsException, AsAuthenticationException {
        m_logger.entering(className, "getNextVersionNumbers", label);
        // Get the list of labeled asset IDs (or all IDs if label is null)
        String innerSql;
        if (label != null) {
            // quotes in the label are doubled so it stays a single SQL literal
            innerSql = "select " + "id" + " from " + m_labelTable + " " + "where " + "label" + " = '" + label.replace("'", "''") + "' ";
            // firstWhereTerm is false because the label subquery already has a WHERE clause; the
            // distinct-id subquery below has none yet, so it passes true.
            innerSql = extendLabelPrepStmtUID(innerSql, false, false);
        } else {
            innerSql = "select distinct " + "id" + " from " + m_assetTable + " ";
            innerSql = extendAssetPrepStmtUID(innerSql, false, true);
        }

        // Get each asset's (next) version number based on the labeled assets IDs set
        String sql ="select " + "id" + ", " + "max(version)+1 as newversion" + " from " + m_assetTable + " ";
        sql = sql + " where " + "id" + " in (" + innerSql + ") ";
        sql = extendAssetPrepStmtUID(sql, false, false);
        // GROUP BY is appended only after the hook has extended the WHERE clause, so that any
        // added condition lands before the grouping.
        sql = sql + " group by " + "id";

        Vector<AbstractAssetMap> versionRes = new Vector<AbstractAssetMap>();
        m_db.query(sql, versionRes);

        HashMap<String, Integer> assetVersionMap = new HashMap<String, Integer>();

        // Each id appears once because of the grouping. Ids with no asset rows are absent, so
        // callers must expect missing keys.
        for(AbstractAssetMap record : versionRes){
            String id = (String) record.get("id");
            Integer newversion = (Integer) record.get("newversion");
            assetVersionMap.put(id, newversion);
        }
        m_logger.exiting(className, "getNextVersionNumbers", assetVersionMap);
        return assetVersionMap;
    }
    
	/**
	 * Deletes every non-latest version of assets that have no label row at all. An asset with any
	 * label keeps all its versions. For example, if A has versions 1 to 3 with a label on 1,
	 * nothing of A is removed, while an unlabelled B with versions 1 to 3 loses versions 1 and 2.
	 */
	@Override
    public void removeOrphanedAssetVersions(UserSessionContext ctx) throws AsException, AsAuthenticationException {
        checkAuthentication(ctx);
        
        // Build sql prepared statement.
        String distinctIDSQL     = "SELECT DISTINCT " + "id" + " FROM " + m_labelTable;
        // firstWhereTerm is true because this distinct-id select has no WHERE clause yet, while
        // the delete below already has one.
        String distinctIDFullSQL = extendLabelPrepStmtUID(distinctIDSQL, false, true);
        String preparedDeleteStmt  = "DELETE FROM " + m_assetTable           + " WHERE " + 
    	                                 "LATEST" + " <> 1 AND " + "id" + " NOT IN (" + distinctIDFullSQL + ") ";
        String sql = extendAssetPrepStmtUID(preparedDeleteStmt, false, false);
        
        m_db.update(sql);
    }

	/**
	 * Returns each distinct label name once, in whatever order the database produces, since the
	 * query sets no ordering.
	 */
	@Override
    public List<String> listLabels(UserSessionContext uctx) throws AsException, AsAuthenticationException {
        checkAuthentication(uctx);

    	// read labels table
        AssetMap predicateMap = new AssetMap();
    	    extendLabelUIDFields(predicateMap, false);
        AssetMap valueMap = new AssetMap();
        valueMap.put("DISTINCT label", null);

        Vector dataVector = new Vector();

        m_db.query(m_labelTable, valueMap, predicateMap, dataVector);

        List<String> labels = new ArrayList<String>();
        Iterator<AbstractAssetMap> it = dataVector.iterator();
    	    while(it.hasNext())
        {
            AbstractAssetMap recordData = it.next();
            String label = (String)recordData.get("label");
    		   labels.add(label);
        }
        
        return labels;
    }


	/**
	 * Appends every latest-version row, with content, to the caller's list; existing entries are
	 * kept.
	 */
	@Override
    public void loadAvailableRecords(UserSessionContext uctx, 
    								 AsObjectList metaObjectList) throws AsException, 
    								 									 AsAuthenticationException 
    {
    	checkAuthentication(uctx);		
        AssetMap predicateMap = new AssetMap();
        predicateMap.put("latest", new Integer(1));
    	    extendAssetUIDFields(predicateMap, false);

    	Vector<AbstractAssetMap> assetVector = new Vector<AbstractAssetMap>();
        m_db.query(m_assetTable, newQueryAssetMap(true, m_assetTable), predicateMap, assetVector);    
        assetVectorToMetaObjectList(assetVector, metaObjectList);
    }

	/**
	 * Unlike the listing form, this overload throws on a null checkpoint instead of falling back
	 * to the latest rows.
	 */
	@Override
    public void loadAvailableRecords(UserSessionContext uctx, AsObjectList metaObjectList, AsCheckPoint checkPoint) 
    																throws AsException, 
    																	   AsAuthenticationException {
    	
    	checkAuthentication(uctx);
    	
        // AsCheckPoint must not be null
        if (checkPoint == null) {
            throw new AsException(Log.format(m_logger, "BEER_CHECKPOINT_ASSET_LOAD_NULL_ERROR"));
        }

    	Vector assetVector = new Vector();
        // The whole statement, select list included, comes from buildCheckpointQuery with content
        // requested.
        m_db.query(buildCheckpointQuery(true, checkPoint), assetVector);
    	assetVectorToMetaObjectList(assetVector, metaObjectList);
    }
    
	@Override
    public void loadAvailableRecords(UserSessionContext uctx, AsObjectList metaObjectList, String label) throws AsException, AsAuthenticationException {
      // A null connection makes the private overload use m_db's own connection handling instead of
      // a caller's transaction.
      loadAvailableRecords(uctx,metaObjectList, null, label);
    }

    /**
     * With a label, selects the asset rows whose id and version match a row of that label; with a
     * null label, falls back to the plain latest-version load. revert passes its transaction
     * connection so the read happens inside that transaction.
     */
    private void loadAvailableRecords(UserSessionContext uctx, AsObjectList metaObjectList, Connection connection, String label) 
    			throws AsAuthenticationException, 
    				   AsException 
    {
    	checkAuthentication(uctx);
    	
      AssetMap predicateMap = new AssetMap();
      if (label == null)
        {
          loadAvailableRecords(uctx, metaObjectList);
      return;    	  
        }


      // form a " and <labelTable>.label = label" portion to the query
      defineAssetLabelPredicate(label, predicateMap);

        // fullyQualify is true here because both tables appear in the FROM list, so unqualified
        // column names could be ambiguous.
        extendAssetUIDFields(predicateMap, true);
    	
    	Vector assetVector = new Vector();        	
    	AssetMap selectMap = newQueryAssetMap(true, m_assetTable);

        // Both tables are named in the FROM list with a comma; defineAssetLabelPredicate supplies
        // the join conditions.
        if(connection != null)
          m_db.query(m_assetTable + ", " + m_labelTable, selectMap, predicateMap, assetVector, connection);
        else
          m_db.query(m_assetTable + ", " + m_labelTable, selectMap, predicateMap, assetVector);
    	
    	
    	assetVectorToMetaObjectList(assetVector, metaObjectList);

    }


	/**
	 * Same rows as the unlabelled load, latest versions only, but without the content column.
	 */
	@Override
    public void listAvailableRecords(UserSessionContext uctx, AsObjectList metaObjectList) throws AsException, AsAuthenticationException {
        checkAuthentication(uctx);

        AssetMap predicateMap = new AssetMap();
        predicateMap.put("latest", new Integer(1));
        extendAssetUIDFields(predicateMap, false);

        Vector assetVector = new Vector();
        m_db.query(m_assetTable, newQueryAssetMap(false, m_assetTable), predicateMap, assetVector);
        assetVectorToMetaObjectList(assetVector, metaObjectList);
    }

	@Override
    public void listAvailableRecords(UserSessionContext uctx, AsObjectList metaObjectList, String label) 
                    throws AsException, AsAuthenticationException { 
      // Always passes a null connection, so the connection branch of the private overload is
      // reached only if another caller supplies one.
      listAvailableRecords(uctx, metaObjectList, label, null);
    }
	
    /**
     * The metadata-only counterpart of the private load, following the same null-label fallback
     * and label join.
     */
    private void listAvailableRecords(UserSessionContext uctx, AsObjectList metaObjectList, String label, Connection conn) 
                    throws AsAuthenticationException, AsException {
        
        checkAuthentication(uctx);
        
      AssetMap predicateMap = new AssetMap();
      if(label == null)
      {
        listAvailableRecords(uctx, metaObjectList);    	  
        return;
      }
      // form a " and <labelTable>.label = label" portion to the query
      defineAssetLabelPredicate(label, predicateMap);
        extendAssetUIDFields(predicateMap, true);

        Vector assetVector = new Vector();			
        AssetMap selectMap = newQueryAssetMap(false, m_assetTable);             
      
        if(conn != null)
          m_db.query(m_assetTable + "," + m_labelTable, selectMap, predicateMap, assetVector, conn);
        else
          m_db.query(m_assetTable + "," + m_labelTable, selectMap, predicateMap, assetVector);
      
        assetVectorToMetaObjectList(assetVector, metaObjectList);
    }
    
    /**
     * Builds the join between the two tables: the label must equal the argument, and the label
     * row's id and version must equal the asset row's. DbColumn wraps a column reference so the
     * comparison is made against that column rather than against a literal value.
     */
    private void defineAssetLabelPredicate(String label, AssetMap predicateMap)
    {
      predicateMap.put(m_labelTable + "." + "label", label, 
                       AbstractAssetMap.Operator.EQUAL, 
                       AbstractAssetMap.LogicalOperator.AND);
        extendLabelUIDFields(predicateMap, true);
      predicateMap.put(m_labelTable + "." + "id" , 
                       new DbColumn(m_assetTable + "." + "id" ), 
                       AbstractAssetMap.Operator.EQUAL, 
                       AbstractAssetMap.LogicalOperator.AND);
      
      predicateMap.put(m_labelTable + "." + "version", 
                       new DbColumn(m_assetTable + "." + "version"));
      
    }

	/**
	 * Unlike the loading form, a null checkpoint is not an error here; it falls back to the
	 * latest-version listing.
	 */
	@Override
    public void listAvailableRecords(UserSessionContext uctx, AsObjectList metaObjectList, AsCheckPoint checkPoint) throws AsException, AsAuthenticationException {
        checkAuthentication(uctx);

        if (checkPoint == null) {
            // no checkpoint given, so just use the list of
            //  available records
            listAvailableRecords(uctx, metaObjectList);
            return;
        }
        
        Vector assetVector = new Vector();
        m_db.query(buildCheckpointQuery(false, checkPoint), assetVector);
        assetVectorToMetaObjectList(assetVector, metaObjectList);
    }

	/**
	 * Releases a lock held by the caller. The update matches only rows whose lockedby equals the
	 * caller's login name, so another user's lock is never cleared here.
	 */
	@Override
    public synchronized void unlock(UserSessionContext uctx, AsAssetMetaObject metaObject) throws AsException, AsAuthenticationException {
        checkAuthentication(uctx);

        AssetMap valueMap = new AssetMap(); 
            AssetMap predicateMap = new AssetMap(); 
            predicateMap.put("id", metaObject.getGUID().toString());
            // With no positive version, the predicate covers every version of the id that the
            // caller has locked.
            if (metaObject.getVersion() > 0) {
                predicateMap.put("version", new Integer(metaObject.getVersion()));
            }
            predicateMap.put("lockedby", uctx.getUser().getLoginName());
            extendAssetUIDFields(predicateMap, false);

            // Checked against the caller's copy before any database change: the object must be
            // marked locked and its holder must match the login name, ignoring case.
            if (!metaObject.isLocked() || !metaObject.getLockHolder().equalsIgnoreCase(uctx.getUser().getLoginName())) {
                throw new AsException(Log.format(m_logger, "BEER_OBJECT_LOCKED_ERROR", new Object[] { metaObject.getGUID(), new Integer(metaObject.getVersion()), metaObject.getLockHolder() }));
            } 
            valueMap.put("locked", new Integer(0));
            valueMap.put("lockedby", new String());
             
            int rc = m_db.update(m_assetTable, valueMap, predicateMap);
            if (rc != 0) {
                metaObject.setLocked(false);
                metaObject.setLockHolder("");
                return;
            }

            // UPDATE OK but no entry modified.
            predicateMap.remove("lockedby");
            rc = m_db.get(m_assetTable, valueMap, predicateMap);
    		// No row for the id and version at all means the asset is not in the database.
    		if (rc == 0) {
                throw new AsException(Log.format(m_logger, "BEER_OBJECT_NOT_IN_DB_ERROR", new Object[] { metaObject.getGUID(), new Integer(metaObject.getVersion()) }));
    		}
    		Number locked = (Number)valueMap.get("locked");
    		metaObject.setLocked(locked.intValue() != 0);
    		metaObject.setLockHolder((String)valueMap.get("lockedby"));

            // The caller's copy is refreshed from the stored row first, so a row found already
            // unlocked returns quietly while a row still locked falls through to the error below.
            if (!metaObject.isLocked()) {
            	// object was already unlocked, which is okay
                Log.trace(m_logger, "Object: {0} version: {1}  appears to already be unlocked.", new Object[] { metaObject.getGUID(), new Integer(metaObject.getVersion()) });
                return;
            }

         // reach here if the object was locked after earlier update failure
        throw new AsException(Log.format(m_logger, "BEER_OBJECT_LOCKED_ERROR", new Object[] { metaObject.getGUID(), new Integer(metaObject.getVersion()), metaObject.getLockHolder() }));
    }

     /**
      * A row that does not exist updates zero rows; the finally block then rolls back the locks
      * taken for earlier items in the list, closes the connection and throws.
      */
     public synchronized void lock(UserSessionContext uctx, AsObjectList metaObjectList) throws AsException {
         checkAuthentication(uctx);

       // All locks in the list are taken on one connection with autocommit off, so they either all
       // commit or none do. Unlike the single-object lock, the version is used as given, with no
       // latest fallback. As there, a row locked by another user is not taken.
       Iterator it = metaObjectList.iterator();

     // set autocommit mode to false
       Connection connection = m_db.getConnection(false);

       while(it.hasNext())
       {
         AsAssetMetaObject metaObject = (AsAssetMetaObject)it.next();
         AssetMap lockValueMap = new AssetMap();
         lockValueMap.put("locked", new Integer(1));
         // The lock is tagged with the caller's login name, which unlock later matches exactly in
         // its update predicate.
         lockValueMap.put("lockedby", uctx.getUser().getLoginName());

            AssetMap lockPredicateMap = new AssetMap(); 
            lockPredicateMap.put("id", metaObject.getGUID().toString());
            lockPredicateMap.put("version", new Integer(metaObject.getVersion()));
            extendAssetUIDFields(lockPredicateMap, false);

         int rowCount = 0;
         boolean updateCompletedWithoutException = false;
         try
           {
                   AssetMap holderMap = new AssetMap();
                   holderMap.put("locked", null);
                   holderMap.put("lockedby", null);
                   // Reads the current holder first, because the update below has no locked=0
                   // condition and would otherwise overwrite another user's lock. A lock already
                   // held by the caller, ignoring case, is taken again without error.
                   if (m_db.get(m_assetTable, holderMap, lockPredicateMap, connection) == 1
                       && ((Number)holderMap.get("locked")).intValue() != 0
                       && !uctx.getUser().getLoginName().equalsIgnoreCase((String)holderMap.get("lockedby"))) {
                       throw new AsObjectLockedException(Log.format(m_logger, "BEER_ASSET_ALREADY_LOCKED_ERROR",
                           new Object[] { metaObject.getGUID(), new Integer(metaObject.getVersion()), holderMap.get("lockedby") }));
                   }
                   rowCount = m_db.update(m_assetTable, lockValueMap, lockPredicateMap, connection);
               updateCompletedWithoutException = true;
           }
         finally
           {
                   // Runs both when an exception escaped the try and when the update changed no
                   // row. Example: for a list of three objects where the second has no row, the
                   // first lock is rolled back, the connection is closed, and
                   // BEER_DB_ASSET_LOCK_ERROR is thrown.
                   if (!updateCompletedWithoutException || (rowCount == 0))
               {
                  try {
                     connection.rollback();
                  } catch (SQLException se) {
                     String msg = Log.severe(m_logger, "BEER_ASSET_LOCK_ERROR");
                     FFDC.processException(se, className, "probe8", this);
                // After an exception, a rollback failure is only logged, so the original exception
                // keeps propagating; after a zero-row update it is thrown.
                if (updateCompletedWithoutException)
                  {
                    throw new AsException(msg, se);
                  }
                       } finally {
                      try {
                         connection.close();
                      } catch (SQLException se) {
                         Log.severe(m_logger, "BEER_ASSET_DB_CONN_CLOSE_ERROR");
                         FFDC.processException(se, className, "probe9", this);
                      }
                       connection = null;
                  }
                if (updateCompletedWithoutException)
                {
                 throw new AsException(Log.format(m_logger, "BEER_DB_ASSET_LOCK_ERROR"));
                }
               }
           }
       }

       try
         {
             // Reached only when every item was updated, so all locks become visible together.
             connection.commit();
         } catch (SQLException se) {
             String msg = Log.severe(m_logger, "BEER_DB_ASSET_COMMIT_ERROR");
             FFDC.processException(se, className, "probe10", this);
             throw new AsException(msg, se);
         } finally {
             try {
                 connection.close();
             } catch (SQLException se) {
             connection = null;
            String msg = Log.severe(m_logger, "BEER_ASSET_DB_CONN_CLOSE_ERROR");
            FFDC.processException(se, className, "probe11", this);
            throw new AsException(msg, se);
             }
         connection = null;
         }
         // The caller's objects are marked locked only after the commit and close have both
         // succeeded.
         it = metaObjectList.iterator();
         while( it.hasNext()) {
           AsAssetMetaObject metaObject = (AsAssetMetaObject)it.next();
           metaObject.setLocked(true);
           metaObject.setLockHolder(uctx.getUser().getLoginName());
         }
      } 


	/**
	 * Takes a lock with one conditional update that matches only rows still unlocked, so between
	 * two competing callers only one can change the row.
	 */
	@Override
    public synchronized void lock(UserSessionContext uctx, AsAssetMetaObject metaObject) throws AsException, AsAuthenticationException {
        checkAuthentication(uctx);

            AssetMap valueMap = new AssetMap();
            AssetMap predicateMap = new AssetMap();

            valueMap.put("locked", new Integer(1)); 
            valueMap.put("lockedby", uctx.getUser().getLoginName());
            predicateMap.put("id", metaObject.getGUID().toString()); 
            predicateMap.put("locked", new Integer(0)); 

            // A version of zero or less locks the latest row, matching how get treats such
            // versions.
            if (metaObject.getVersion() <= 0) {
                predicateMap.put("latest", new Integer(1));
            } else {
                predicateMap.put("version", new Integer(metaObject.getVersion()));
            }
            
            extendAssetUIDFields(predicateMap, false);

         int rowCount = 0; 
              rowCount = m_db.update(m_assetTable, valueMap, predicateMap);

         // Zero rows means the row is already locked, by anyone, or does not exist. Dropping the
         // locked condition lets the next read fetch the current holder.
         if (rowCount == 0) {
         String lockHolder = null;
                // check if the file is already locked
          valueMap.clear();
          valueMap.put("lockedby", null);
          predicateMap.remove("locked");
          int rc = m_db.get(m_assetTable, valueMap, predicateMap);
          // Zero or several matching rows leave the holder unknown, and the request is refused
          // unless the caller's login name happens to equal the text Unknown, ignoring case.
          if (rc != 1) {
                        lockHolder = "Unknown";
               Log.severe(m_logger, "BEER_RETRIEVE_ASSET_LOCK_HOLDER_ERROR", 
                          new Object [] { metaObject.getGUID(), 
                                           new Integer(metaObject.getVersion())});

              } else {
                 lockHolder = (String)valueMap.get("lockedby"); 
            }
            // A lock the caller already holds counts as success. For example, a row held by USER1
            // is re-locked for login user1 without error, since case is ignored.
            if (!lockHolder.equalsIgnoreCase(uctx.getUser().getLoginName())) {
               String msg = Log.format(m_logger, "BEER_ASSET_ALREADY_LOCKED_ERROR",
                                               new Object[] { metaObject.getGUID(), new Integer(metaObject.getVersion()), lockHolder });
               throw new AsObjectLockedException(msg);
            }

        }
        metaObject.setLocked(true);
        metaObject.setLockHolder(uctx.getUser().getLoginName());
    }  

    /**
     * Writes the caller's object as a new version on a connection obtained with true, unlike the
     * false used by the transactional paths, and always hands that connection back through
     * closeConnection.
     */
    @Override
	public void update(UserSessionContext uctx, AsAssetMetaObject metaObject) throws AsException, AsAuthenticationException{

		Connection connection = null;
		try {
			connection = m_db.getConnection(true);
			update(uctx, metaObject, connection, false);

		}
		catch (Exception e) {
			Log.trace(m_logger, "An error occurred while attempting to update asset: {0}", new Object[] { metaObject.getGUID() });
			FFDC.processException(e, className, "probe15", this);
			// Rethrowing e is allowed because the try block can throw only the checked AsException
			// types this method declares.
			throw e;
		}
		finally {
			m_db.closeConnection(connection);
		}
	}
      /**
       * The object's version is the version to write; the previous version is version minus one.
       * Example: after reading version 3, the caller sets version 4, the check requires version 3
       * to be latest, version 4 is inserted as latest and unlocked, and version 3 is unlocked and
       * unflagged.
       */
      private void update(UserSessionContext uctx, AsAssetMetaObject metaObject, Connection connection, boolean ignorePrevLatest) throws AsAuthenticationException, AsException {
		  checkAuthentication(uctx);
	      int recordCount = 0;
		  AssetMap map = new AssetMap(metaObject);
		  int currentVersion = metaObject.getVersion();

		  try {
			  // Serves as the select list; the existence check fills it with the previous row's
			  // stored values, which the lock hook and the latest test below then read.
			  AssetMap queryValueMap = new AssetMap();
			  queryValueMap.put("version", new Integer(0));
			  queryValueMap.put("latest", new Integer(0));
			  queryValueMap.put("type", new Integer(0));
			  queryValueMap.put("locked", new Integer(0));
			  queryValueMap.put("lockedby", new String());

			  checkAssetExistenceForUpdate(metaObject, connection, currentVersion, queryValueMap, ignorePrevLatest);
			  // The base hook does nothing; subclasses can reject the update based on the previous
			  // row's lock columns.
			  checkUpdateLock(uctx, metaObject, connection, queryValueMap);
              // In the normal path the existence query already required latest=1, so this
              // re-checks the value actually read back.
              if (!ignorePrevLatest) {
                  Number latest = (Number)queryValueMap.get("latest");
                  if (latest == null || latest.intValue() == 0) {
                      String msg = Log.warning(m_logger, "BEER_OBJECT_CANNOT_BE_MODIFIED", new Object[] { metaObject.getGUID() }); 
                      throw new AsException(msg);
                  }
              }
		  }
		  catch(AsException e) {
			  Log.severe(m_logger, "BEER_ASSET_UPDATE_ERROR", new Object[] { e});
			  FFDC.processException(e, className, "probe12", this);
			  throw e;
		  }

         // insert the new version, then unlock the previous version and
         // set its latest flag to 0.
         try {
             // The new row is always written as latest and unlocked, whatever lock state the
             // caller's object carries.
             map.put("latest", new Integer(1)); // set the latest to be true for this version;
             map.put("locked", new Integer(0));
             map.put("lockedby", new String());
            extendAssetUIDFields(map, false);
             // The insert runs before the previous row is changed, so if it fails, for example
             // because the version already exists, the previous version stays latest and locked.
             m_db.insert(m_assetTable, map, connection);

             AssetMap unlockMap = new AssetMap();
             unlockMap.put("locked", new Integer(0));
             unlockMap.put("lockedby", new String());
             unlockMap.put("latest", new Integer(0));

             AssetMap predicateMap = new AssetMap();
             predicateMap.put("id", metaObject.getGUID().toString());
             predicateMap.put("version", new Integer(currentVersion - 1));
             extendAssetUIDFields(predicateMap, false);

             recordCount = m_db.update(m_assetTable, unlockMap, predicateMap, connection);
             // Zero rows only produces a trace message; the caller's object then keeps its old
             // lock state.
             if(recordCount == 0) {
                  Log.trace(m_logger,"Unable to unlock file");
             }
             else {
                  metaObject.setLocked(false); 
                  metaObject.setLockHolder("");
            }
         }
         catch(Exception e) {
            Log.trace(m_logger, "An error occurred while attempting to update asset: {0}", new Object[] { metaObject.getGUID() });
            FFDC.processException(e, className, "probe13", this);
            throw e;
        }
    }

    /**
     * Requires the row at currentVersion-1, flagged latest unless ignorePrevLatest is set. When it
     * is missing, a second lookup by id alone separates an asset that does not exist from one
     * whose previous version is absent or not latest. For example, with versions 1 to 3, writing
     * version 3 fails as inconsistent because version 2 is not latest.
     */
    private void checkAssetExistenceForUpdate(AsAssetMetaObject metaObject, Connection connection, int currentVersion, AssetMap queryValueMap, boolean ignorePrevLatest) 
    throws AsException, AsAuthenticationException, AsNoSuchObjectException {
    	
    	AssetMap queryPredicateMap = new AssetMap();

    	queryPredicateMap.put("id", metaObject.getGUID().toString());
    	queryPredicateMap.put("version", new Integer(currentVersion - 1));
        if (!ignorePrevLatest) {
            queryPredicateMap.put("latest", new Integer(1));
        }
        extendAssetUIDFields(queryPredicateMap, false); 
       	
    	int recordCount = m_db.get(m_assetTable, queryValueMap, queryPredicateMap, connection);
    	if (recordCount == 0) {
    		// check to see corresponding row does not exist or, does not exist as a record
    		//  with the latest flag set
    		queryPredicateMap.clear();
    		queryPredicateMap.put("id", metaObject.getGUID().toString());
            extendAssetUIDFields(queryPredicateMap, false);
    		recordCount = m_db.get(m_assetTable, queryValueMap, queryPredicateMap, connection);
    		if (recordCount == 0) {  // no row with matching id exists at all
                String msg = Log.severe(m_logger, "BEER_UPDATE_NON_EXISTENT_ASSET_ERROR", new Object[] { metaObject.getGUID() });
                throw new AsException(msg);
    		} 
            String msg = Log.severe(m_logger, "BEER_DB_INCONSISTENT_ERROR", new Object[] { metaObject.getGUID() });
            throw new AsException(msg);		
    	}
    }

    /**
     * This method converts the vector of AbstractAssetMap instances into 
     * AsObjectList entries, and adds each AsAssetMetaObject to the provided
     * list.
     * @param assetVector
     * @param metaObjectList
     */
    private void assetVectorToMetaObjectList(Vector<AbstractAssetMap> assetVector, AsObjectList metaObjectList) {
    	
    	// Appends one metadata object per row and never clears the list, so results accumulate
    	// when callers reuse it.
    	Iterator<AbstractAssetMap> it = assetVector.iterator();
        while (it.hasNext()) {
            metaObjectList.add(new AsAssetMetaObject(it.next()));
        }
    }

    /** builds a query selects the asset rows found in the provided checkpoint
    *  The associated data that the query is executed on is the 
    *  entire database, where all versions of all rows matching a particular
    *  id and type.
    *    
    *  For example, if the following set of rows existed:
    *    id1,latest
    *    id1,1
    *    id2,1
    *    id1,3
    *    id1,2
    *    
    *  and a checkpoint was provided, and the checkpoint date was after the
    *  date for the row in the table, then the name, type, version 
    *  combinations would be selected:
    *  if the full table is represented by the dataSet above, then the subquery
    *  would produce:
    *    {id1,3},{id2,1}
    *  and the outer query would produce:
    *       {id1,3},{id2,1}
    *       
    *  if the checkpoint in time was earlier than {id1,3}, however, the 
    *  subquery would produce:
    *    {id1,2},{id2,1}
    *  and the outer query would produce:
    *       {id1,latest},{id2,1}
    */
    private String buildCheckpointQuery(boolean allContent, AsCheckPoint checkpoint) {
      StringBuffer query = new StringBuffer();

        query.append("select");
        // The select list comes from newQueryAssetMap, so the checkpoint results carry the same
        // columns as the other listings.
        query.append(m_db.toSelectString(newQueryAssetMap(allContent, m_assetTable)));
        query.append(" from ");
        query.append(m_assetTable);
        
      { 
    	  // The asset table is joined by comma to a derived table D2 that holds, for each id, the
    	  // highest version whose modification time is not after the checkpoint.
    	  query.append(", ");
     {
        // the data that the query is built upon is the full database, where all versions
        // of all rows appear in the database.  This query form is expensive,
        // because it deals with large "subselects".
            
    	    query.append("(SELECT id, MAX(version) AS version FROM (SELECT id, version FROM ");
            // Example: if A has version 1 modified at t1 and version 2 at t3, a checkpoint at t2
            // gives D2 the pair A,1, so the version 1 row is selected. Assets first written after
            // the checkpoint do not appear.
            query.append(m_assetTable);
            query.append(" WHERE modifytime <= ");
    		
            // The checkpoint is rendered in GMT and m_db writes it as a date literal in its own
            // syntax.
            m_db.appendDateString(query, checkpoint.toGMTString());

            query.append(" GROUP BY id, version, modifytime ");
            query.append(") D1 GROUP BY id) D2");
            query.append(" where D2.id = ");
            query.append(m_assetTable);
            query.append(".id AND D2.version = ");
            query.append(m_assetTable);
            query.append(".version");
        }
      } 
      
      return query.toString();
    }

    /**
     * Accepts any context that carries a user object; AsAuthenticationException results only when
     * the context or its user is null.
     */
    private void checkAuthentication(UserSessionContext uctx) throws AsAuthenticationException {
       	if (uctx == null || uctx.getUser() == null) {
       		throw new AsAuthenticationException(Log.format(m_logger, "BEER_INVALID_SESSION_CONTEXT_ERROR"));
       	} 
    }

    /*
     * This method is a hook that subclasses can use to verify the lock state
     * of an asset before it is updated.
     */
    protected void checkUpdateLock(UserSessionContext uctx, AsAssetMetaObject metaObject, Connection connection, AssetMap queryValueMap) throws AsException {
    }
	
    /*
     * This method is a hook that subclasses can use to modify database statements
     * that operate on the asset table (labels, etc)
     */
    protected void extendAssetUIDFields(AssetMap predicateMap,
            boolean fullyQualify) {
    }

    /*
     * This method is a hook that subclasses can use to modify database statements
     * that operate on the asset table (labels, etc)
     */
    protected String extendAssetPrepStmtUID(String prepStmt,
            boolean fullyQualify, boolean firstWhereTerm) {
        // Callers pass firstWhereTerm true only for statements with no WHERE clause yet, the
        // distinct-id selects, and false where a WHERE clause is already present, so an override
        // knows how to join its clause; the base version returns the statement unchanged.
        return prepStmt;
    }

    /*
     * This method is a hook that subclasses can use to modify database statements
     * that operate on the label table (assets labels, assets, etc)
     */
    protected void extendLabelUIDFields(AssetMap predicateMap,
            boolean fullyQualify) {
    }

    /*
     * This method is a hook that subclasses can use to modify database statements
     * that operate on the label table (assets labels, assets, etc)
     */
    protected String extendLabelPrepStmtUID(String prepStmt,
            boolean fullyQualify, boolean firstWhereTerm) {
        // Follows the same firstWhereTerm convention as the asset-table hook and, in this base
        // form, leaves the label statement as given.
        return prepStmt;
    }

}
