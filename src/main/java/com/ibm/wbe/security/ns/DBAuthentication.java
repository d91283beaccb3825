/*
 * Loads every group with its member names, and then the account table, from the authentication
 * database once at construction, and keeps both in memory. authenticate looks the login name up in
 * that account table and compares the supplied password with the stored value byte for byte. On
 * success it asks the database afresh for the user's groups. getGroups hands out the cached group
 * map, while the two-argument getGroupMembers queries the database on every call.
 */
package com.ibm.wbe.security.ns;

import com.ibm.wbe.db.AbstractAssetMap;
import com.ibm.wbe.db.AssetMap;
import com.ibm.wbe.db.AuthDbStore;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.IGroup;
import com.ibm.wbe.security.ISecurityHandler;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.security.LoginContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public class DBAuthentication implements ISecurityHandler {

	private final static Logger m_logger = Logger.getLogger(DBAuthentication.class.getName(), "com.ibm.wbe.security.messages");
	// Stays empty when the load fails, so every login is then refused as an unknown user.
	private AssetMap			m_dbAccounts = new AssetMap();
	/**
	 * Group name to group, filled only by the constructor; stays null if reading the group list
	 * itself fails, and holds only the groups read so far if a later step fails.
	 */
	private HashMap<String,IGroup>				m_groups;
	
	
	/**
	 * Constructor for DBAuthentication.java
	 */
	public DBAuthentication()
	{
		try
		{
			AuthDbStore authDb = new AuthDbStore();
			Vector<AbstractAssetMap> dbGroups = authDb.getAllGroups();
			m_groups = new HashMap<String,IGroup>();
			Iterator<AbstractAssetMap> it = dbGroups.iterator();
			
			while(it.hasNext()){
				AbstractAssetMap assetMap = it.next();
				String groupName = (String)assetMap.get("name");
				String description = (String)assetMap.get("detail");
				// One extra database query per group, made while the constructor runs.
				Vector<AbstractAssetMap> groupMembers = authDb.getAllGroupMembers(groupName);
				Vector<String> grpMembers = new Vector<String>();
				Iterator<AbstractAssetMap> memberIt = groupMembers.iterator();
				while(memberIt.hasNext()){
					grpMembers.add((String)memberIt.next().get("name"));
				}
				GroupImpl groupInfo = new GroupImpl(groupName,description,grpMembers);
				this.m_groups.put(groupName, groupInfo);
			}
			// Accounts are read only after all groups, so any group failure also leaves the
			// account table empty.
			this.m_dbAccounts = authDb.loadAccounts();
		}
		catch(Exception e)
		{
			Log.severe(m_logger,"BEER_USERS_LOAD_ERROR");
			FFDC.processException(e,DBAuthentication.class.getName(), "80");
		}
		
	}
	
	
	
	public void authenticate(IUser iusr, LoginContext lc) throws AsAuthenticationException {
		String password = null;
		if ((iusr == null) || (iusr.getLoginName() == null) || (iusr.getPassword() == null)) {
			throw new AsAuthenticationException(Log.format(m_logger,"BEER_INVALID_USER_INFO_ERROR"));
		}
		else
		{
			// look up user
			password = (String) m_dbAccounts.get(iusr.getLoginName());
			if (password == null) {
				// An unknown login gets the same message as a wrong password, so the reply does
				// not tell which of the two failed.
				throw new AsAuthenticationException(Log.format(m_logger,"BEER_USER_AUTH_FAILED"));
			} else {
				// verify the password, in a time that does not tell how much of it matched
				if (!MessageDigest.isEqual(iusr.getPassword().getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
					throw new AsAuthenticationException(Log.format(m_logger,"BEER_USER_AUTH_FAILED"));
				}
				else{
					try
					{
						AuthDbStore authDb = new AuthDbStore();
						// A failure to read groups here is only logged; the login still succeeds
						// and the user keeps whatever group list it had before.
						iusr.setGroupList(authDb.getUserGroups(iusr.getLoginName()));
					}
					catch (Exception e)
					{
						Log.severe(m_logger,"BEER_USER_GROUP_LOAD_ERROR",new Object[]{iusr.getLoginName()});
						FFDC.processException(e,DBAuthentication.class.getName(), "115",this);
					}
				}
			}
		}
		
	}

	public Vector<String> getGroupMembers(IUser iusr, String group, String filter) {
		throw new UnsupportedOperationException(Log.format(m_logger,"BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
	}



	public Vector<String> getGroupMembers(IUser iusr, String group) {
		try
		{
			AuthDbStore authDb = new AuthDbStore();
			Vector<String> groupMembers = new Vector<String>();
			Iterator memberIt = authDb.getAllGroupMembers(group).iterator();
			while(memberIt.hasNext())
			{
				AssetMap memberMap = (AssetMap)memberIt.next();
				groupMembers.add((String)memberMap.get("name"));
			}
			return groupMembers;
		}
		catch(Exception e)
		{
			Log.severe(m_logger,"BEER_GROUP_LOAD_ERROR");
			FFDC.processException(e,DBAuthentication.class.getName(), "146",this);
		}
		// Reached only when the query or a member read throws, so callers get null rather than an
		// empty vector on failure.
		return null;
	}



	public HashMap<String,IGroup> getGroups(IUser iusr, String filter) {
		// Returns the cached map itself and ignores both arguments.
		return this.m_groups;
	}

}
