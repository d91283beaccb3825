/*
 * Contract for authenticating a user into a UserSessionContext and answering access questions:
 * whether an action is allowed on a resource, group membership, and admin status.
 */
package com.ibm.wbe.security;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.model.AsAuthenticationException;
import com.ibm.wbe.session.UserSessionContext;
import com.ibm.wbe.utils.ItemNotFoundException;

/**
 * The ISecurityMgr API is used to determine access rights to 
 * resources.
 */


public interface ISecurityMgr {

	public UserSessionContext authenticateUser(String a_strUser, String a_strPass, LoginContext lc) 
			throws AsAuthenticationException, AsException, ItemNotFoundException;

	public boolean isAllowed(String strAction, String strResource) throws AsException, ItemNotFoundException;


	public boolean isGroupMember(String a_strUser, String a_strGroup) throws AsException, ItemNotFoundException;

	/**
	 * Takes no arguments, so the answer rests on state the implementation already holds.
	 */
	public boolean isAdmin();
}
