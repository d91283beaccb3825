package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.model.AsNoSuchObjectException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Each data operation takes the asset type as a string plus one or more AbstractAssetMap
 * arguments, and most come in a second form that also takes a java.sql.Connection. commit and
 * rollback are likewise handed the connection they act on, so work done through the Connection
 * forms is finished on that same connection by the caller.
 */
public interface IDb {
	
	/**
	 * @param type
	 * @param searchMap
	 * @param changeMap
	 * @return number of objects updated
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int update(String type, AbstractAssetMap searchMap, AbstractAssetMap changeMap) throws AsException, AsAuthenticationException;
	/**
	 * @param type
	 * @param searchMap
	 * @param changeMap
	 * @param con
	 * @return number of objects updated
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int update(String type, AbstractAssetMap searchMap, AbstractAssetMap changeMap, Connection con) throws AsException, AsAuthenticationException;	
	/**
	 * @param type
	 * @return number of objects updated
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int update(String type) throws AsException, AsAuthenticationException;
	/**
	 * @param type
	 * @param con
	 * @return number of objects updated
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int update(String type, Connection con) throws AsException, AsAuthenticationException;
	
	/**
	 * @param type
	 * @param map
	 * @return number of records inserted
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int insert(String type, AbstractAssetMap map) throws AsException, AsAuthenticationException;
	/**
	 * @param type
	 * @param map
	 * @param con
	 * @return number of records inserted
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int insert(String type, AbstractAssetMap map, Connection con) throws AsException, AsAuthenticationException;

	/**
	 * @param type
	 * @param map
	 * @return
	 * @throws AsException
	 * @throws AsAuthenticationException
	 * @throws AsNoSuchObjectException
	 */
	int getCount(String type, AbstractAssetMap map) throws AsException, AsAuthenticationException,AsNoSuchObjectException;
    	

	/**
	 * @param type
	 * @param searchMap
	 * @param changeMap
	 * @return
	 * @throws AsException
	 * @throws AsAuthenticationException
	 * @throws AsNoSuchObjectException
	 */
	int get(String type, AbstractAssetMap searchMap,AbstractAssetMap changeMap) throws AsException, AsAuthenticationException,AsNoSuchObjectException;;

	/**
	 * @param type
	 * @param searchMap
	 * @param changeMap
	 * @param v
	 * @return
	 * @throws AsException
	 * @throws AsAuthenticationException
	 * @throws AsNoSuchObjectException
	 */
	int get(String type, AbstractAssetMap searchMap, AbstractAssetMap changeMap,Vector<AbstractAssetMap> v) throws AsException, AsAuthenticationException,AsNoSuchObjectException;
	
	/**
	 * @param type
	 * @param assetMap
	 * @return
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int query(String type, AbstractAssetMap assetMap) throws AsException, AsAuthenticationException;

	/**
	 * @param type
	 * @param assetMapVector
	 * @return
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int query(String type, Vector<AbstractAssetMap> assetMapVector) throws AsException, AsAuthenticationException;
	
	/**
	 * @param assetType
	 * @param criteriaMap
	 * @param getMap
	 * @param objectsList
	 * @return
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	int query(String assetType, AbstractAssetMap criteriaMap, AbstractAssetMap getMap, Vector<AbstractAssetMap> objectsList) throws AsException, AsAuthenticationException;

	/**
	 * @param connection
	 * @throws SQLException
	 */
	void rollback(Connection connection) throws SQLException;
	/**
	 * @param connection
	 * @throws SQLException
	 */
	void commit(Connection connection) throws SQLException;

	/**
	 * @param type
	 * @param criteria
	 * @return numbers of rows affected by it.
	 * @throws AsAuthenticationException
	 * @throws AsException
	 */
	int remove(String type, AbstractAssetMap criteria) throws AsAuthenticationException, AsException;
	
	/**
	 * @param type
	 * @param criteria
	 * @param connection
	 * @return
	 * @throws AsAuthenticationException
	 * @throws AsException
	 */
	int remove(String type, AbstractAssetMap criteria, Connection connection) throws AsAuthenticationException, AsException;
	
	
	/**
	 * Connection settings are split across separate setters. setInstanceName and
	 * setConnectionPassword have no matching getter, so a value set there cannot be read back
	 * through this interface.
	 */
	void setPort(int port);
	int getPort();
	void setIPAddress(String IPAddress);
	String getIPAddress();
	void setInstanceName(String instanceName);
	void setConnectionPassword(String password);
	/**
	 * This is a separate method from setUsername below, which the interface documents as setting
	 * the authentication ID. Of the two, only this one has a getter.
	 */
	void setConnectionUser(String user);
	String getConnectionUser();
	
	
	/**
	 * Sets the user name (authentication ID)
	 * @param user
	 */
	void setUsername(String user);



	/**
	 * @param url
	 * @param dbName
	 * @param username
	 * @param password
	 * @return true or throws a AsException or AsAuthenticationException
	 * @throws AsException
	 * @throws AsAuthenticationException
	 */
	boolean connect(String url, String dbName, String username, String password) throws AsException, AsAuthenticationException;
	
	/**
	 * Each method renders one map as a string. The search map feeds the predicate and select
	 * forms, and the change map feeds the update form, matching the searchMap and changeMap roles
	 * in update.
	 */
	String toPredicateString(AbstractAssetMap searchMap);
	String toUpdateString(AbstractAssetMap changeMap);
	String toSelectString(AbstractAssetMap searchMap);
}
