package com.ibm.wbe.security;

import com.ibm.wbe.common.AsException;

import java.util.Vector;

/**
 * Named group whose members are identified by full DN strings. ADMINS holds the administrators'
 * group name.
 */
public interface IGroup {
	// Constants:
	public static final String ADMINS="Administrators";

    public void addMember(String fullDN);
    public void removeMember(String fullDN);
    public Vector<String> getMembers();

    public void setDescription( String description );
    public String getDescription();
    public String getName();

    public void setName(String name);

    /**
	* check whether the user is a member of the group
	* @param fullDN full user DN
	* @return true if the user is a member, false otherwise
	*/
    public boolean isMember(String fullDN) throws AsException;
}
