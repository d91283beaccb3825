/*
 * Stands in for real authentication: every user is accepted without any credential check and given
 * both the admin and the user group. Both groups are built once with the single member "*", which
 * GroupImpl.isMember treats as matching any name. getGroups and getGroupMembers both serve them
 * from the same map.
 */
package com.ibm.wbe.security.ns;

import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.security.IGroup;
import com.ibm.wbe.security.ISecurityHandler;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.security.LoginContext;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Provides the No authentication method when security has been disabled on the application.
 */
public class NoAuthentication implements ISecurityHandler {
	private final static Logger m_logger = Logger.getLogger(NoAuthentication.class.getName(), "com.ibm.wbe.security.messages");

	
	private HashMap<String,IGroup> m_groups;

	/**
	 * Constructor for NoAuthentication.
	 *
	 */
	public NoAuthentication() {
		super();
		Vector<String> adminGroupMembers = new Vector<String>();
		adminGroupMembers.add("*");
		Vector<String> userGroupMembers = new Vector<String>();
		userGroupMembers.add("*");

		String adminGroup = WhSecurityMgr.getAdminGroupName();
		String userGroup = WhSecurityMgr.getUserGroupName();
		String adminGroupDetail = WhSecurityMgr.adminGroupDetail;
		String userGroupDetail = WhSecurityMgr.userGroupDetail;

		m_groups = new HashMap<String,IGroup>();
		m_groups.put(adminGroup,new GroupImpl(adminGroup,adminGroupDetail,adminGroupMembers));
		
		GroupImpl userGroupImpl = new GroupImpl(userGroup,userGroupDetail,userGroupMembers);
		// If the admin and user group names are equal, this replaces the admin group, leaving one
		// entry.
		m_groups.put(userGroup,userGroupImpl);
	
	}
	
	public void authenticate(IUser iusr, LoginContext lc) throws AsAuthenticationException{
		Log.warning(m_logger, "BEER_SECURITY_DISABLED");
		// The password is never read, so any login name is accepted.
		Log.warning(m_logger, "BEER_AUTHENTICATING_USER", new Object[] { iusr.getLoginName()});
		Vector<String> groups = new Vector<String>();

		groups.add( WhSecurityMgr.getAdminGroupName());
		groups.add( WhSecurityMgr.getUserGroupName());
		// Replaces any group list the user already had.
		iusr.setGroupList(groups);
	}


	public Vector<String> getGroupMembers(IUser iusr,String groupName) {
		IGroup group = m_groups.get(groupName);
		if(group != null){
			// Returns the group's stored vector, so a caller's changes alter the cached group; an
			// unknown name gives null.
			return group.getMembers();
		}
		else
			return null;
	}


	public Vector<String> getGroupMembers(IUser iusr, String groupName,
			String filter) {
		throw new UnsupportedOperationException(Log.format(m_logger,"BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
	}

	public HashMap<String,IGroup> getGroups(IUser iusr, String filter) {
		return m_groups;
	}
	
	
}
