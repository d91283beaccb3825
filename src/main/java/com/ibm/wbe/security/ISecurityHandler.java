package com.ibm.wbe.security;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.model.AsAuthenticationException;

import java.util.HashMap;
import java.util.Vector;

/**
 * Authenticates users and reads groups and their members. ALL holds the string "*".
 */
public interface ISecurityHandler {

	final static String ALL ="*";

	public void authenticate(IUser user, LoginContext ctx) throws AsAuthenticationException;

	/** 
	 * gets all groups from the role
	 * @return hashmap with name of group and IGroup object
	 */
	public HashMap<String, IGroup> getGroups(IUser user,String ignored) throws AsException;

	/** 
	 * get all the members of a group
	 * @return vector contains String of member Name
	 */
	public Vector<String> getGroupMembers(IUser user,String strGroup) throws AsException;

	/** 
	 * get all the members of a group
	 * @return vector contains String of member Name
	 */
	public Vector<String> getGroupMembers(IUser user,String strGroup, String strVec) throws AsException;

}
