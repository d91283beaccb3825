/*
 * Declares the storage contract for asset metadata objects: host and port settings, login and
 * logout, reading, inserting, updating, locking and removing asset versions, and labelled
 * checkpoints that can be listed, checked, removed or reverted to. Listing and loading results are
 * written into a caller-supplied AsObjectList rather than returned. Apart from the host and port
 * accessors, logout and getNextVersionNumbers, every operation takes the caller's
 * UserSessionContext first.
 */
package com.ibm.wbe.db;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.model.AsAssetMetaObject;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.model.AsCheckPoint;
import com.ibm.wbe.model.AsNoSuchObjectException;
import com.ibm.wbe.model.AsObjectList;
import com.ibm.wbe.model.AsObjectLockedException;
import com.ibm.wbe.session.UserSessionContext;

import java.util.HashMap;
import java.util.List;

public interface IAsStorage {
	String getHost() ;
	void setHost(String host);
	int getPort() ;
	void setPort(int port);
	void login(UserSessionContext ctx)
		throws AsAuthenticationException, AsException ;
	void logout() ;
	/**
	 * The two get overloads differ: this one works on the given metaObj, returns a boolean and may
	 * throw AsObjectLockedException. The next one looks up by assetID and version, adds results to
	 * list and may throw AsNoSuchObjectException.
	 */
	boolean get(UserSessionContext session_context, AsAssetMetaObject metaObj, boolean pane, boolean deep)
	throws AsAuthenticationException, AsException, AsObjectLockedException;
	boolean get(UserSessionContext session_context, String assetID, int version, boolean pane, boolean deep, AsObjectList list)
	throws AsAuthenticationException, AsNoSuchObjectException, AsException;
	void update(UserSessionContext session_context, AsAssetMetaObject me)  
	throws AsAuthenticationException, AsException ;

	void insert(UserSessionContext session_context, AsAssetMetaObject metaObj) 
	throws AsAuthenticationException, AsException ;

	void unlock(UserSessionContext session_context, AsAssetMetaObject metaObj) 
	throws AsAuthenticationException, AsException ;

	void lock(UserSessionContext session_context, AsAssetMetaObject metaObj) 
	throws AsAuthenticationException, AsException ;

	/**
	 * loadAvailableRecords and listAvailableRecords each come in three forms: one without a
	 * selector, one taking a label string and one taking an AsCheckPoint; every form writes into
	 * the given list.
	 */
	void loadAvailableRecords(
		UserSessionContext session_context,
		AsObjectList list) throws AsAuthenticationException, AsException;

	void listAvailableRecords(
		UserSessionContext session_context,
		AsObjectList list) throws AsAuthenticationException, AsException;

	void removeAllAssetVersions(
		UserSessionContext session_context,
		AsAssetMetaObject metaObj)
		throws AsAuthenticationException, AsException;

	void loadAvailableRecords(
		UserSessionContext session_context,
		AsObjectList list,
		String label) throws AsAuthenticationException, AsException;

	public void loadAvailableRecords(
		final UserSessionContext session_context,
		final AsObjectList list,
		final AsCheckPoint checkPointObject) throws AsAuthenticationException, AsException;

	void listAvailableRecords(
		final UserSessionContext session_context,
		final AsObjectList list,
		final String label) throws AsAuthenticationException, AsException;

	public void listAvailableRecords(
		final UserSessionContext session_context,
		final AsObjectList list,
		final AsCheckPoint checkPointObject) throws AsAuthenticationException, AsException;

	/**
	 * label, removeLabel, revert and removeAllLabels all declare AsObjectLockedException as well
	 * as the usual authentication and storage exceptions.
	 */
	void label(
		final UserSessionContext session_context,
		final AsObjectList list,
		final String checkPointTitle,
		final boolean singleBlockingEntry)
		throws AsAuthenticationException, AsException, AsObjectLockedException;
	
	/**
	 * This method removes the checkpoint.
	 * @param session_context the user session context
	 * @param CheckPointTitle title of the checkpoint
	 */
	public void removeLabel(
		final UserSessionContext session_context,
		final String CheckPointTitle)
		throws AsAuthenticationException, AsException, AsObjectLockedException;
	/**
	 * revert to checkpoint.
	 * @param session_context the user session context
	 * @param CheckPointTitle title of the checkpoint
	 */
	public void revert(
		final UserSessionContext session_context,
		final String CheckPointTitle)
		throws AsAuthenticationException, AsException, AsObjectLockedException;
	
	/**
	 * Returns a boolean and, unlike the label and revert calls, declares no
	 * AsObjectLockedException.
	 */
	boolean checkLabelExistence(
		final UserSessionContext session_context,
		final String checkPointTitle)
	throws AsException, AsAuthenticationException ;

	public List<String> listLabels(final UserSessionContext session_context)
		throws AsException, AsAuthenticationException;

	void removeLatestAssetVersion(
		final UserSessionContext session_context,
		final AsAssetMetaObject assetMatadataObj)
		throws AsAuthenticationException, AsException;

	public void removeAllAssetsAllVersions(
		final UserSessionContext session_context)
		throws AsException, AsAuthenticationException ;

	public void removeAllLabels(
		final UserSessionContext session_context)
		throws AsAuthenticationException, AsException, AsObjectLockedException;
	
	public int getMaxAssetVersionNumber(
		final UserSessionContext session_context, 
		final AsAssetMetaObject metaObj)
	throws AsException, AsAuthenticationException;
	
	/**
	 * Takes no session context, only a single string, and returns a map with String keys and
	 * Integer values.
	 */
	public HashMap<String,Integer> getNextVersionNumbers(final String singleLine)
	throws AsException, AsAuthenticationException;
	public int getCurrentAssetVersionNumber(
		final UserSessionContext session_context,
		final AsAssetMetaObject metaObj)
	throws AsException, AsAuthenticationException;
		
	public void removeOrphanedAssetVersions(
		final UserSessionContext session_context
	) throws AsException, AsAuthenticationException;
	
}
