package com.ibm.wbe.security.ns;

import com.ibm.wbe.security.IGroup;

import java.util.Vector;

/**
 * Type representing an internal group class for caching
 * group data to be used in making security decisions.
 */
public class GroupImpl implements IGroup {

	/**
	 * Member field 'm_groupName'.
	 */
	private String m_groupName;

	/**
	 * Member field 'm_description'.
	 */
	private String m_description;

	/**
	 * Member field 'm_members'.
	 */
	private Vector<String> m_members;

	/**
	 * Constructs an instance of <code>GroupImpl</code>
	 */
	public GroupImpl() {
		super();
		m_members = new Vector<String>();
	}

	/**
	 * Constructs an instance of <code>GroupImpl</code>
	 * @param groupName
	 * @param description
	 * @param members
	 */
	public GroupImpl(String groupName, String description, Vector<String> members) {
		super();
		m_groupName = groupName;
		m_description = description;
		m_members = members;
	}

	/**
	 * @see com.ibm.wbe.security.IGroup#getName()
	 */
	public String getName() {
		return m_groupName;
	}

	/**
	 * @see com.ibm.wbe.security.IGroup#addMember(java.lang.String)
	 */
	public void addMember(String userName) {
		if(!m_members.contains(userName)){
			m_members.add(userName);
		}
	}

	/**
	 * @see com.ibm.wbe.security.IGroup#removeMember(java.lang.String)
	 */
	public void removeMember(String userName) {
		m_members.remove(userName);
	}

	/**
	 * @see com.ibm.wbe.security.IGroup#setName(java.lang.String)
	 */
	public void setName(String grpName) {
		m_groupName = grpName;
	}

	/**
	 * @see com.ibm.wbe.security.IGroup#getMembers()
	 */
	public Vector<String> getMembers() {
		return m_members;
	}

	/**
	 * @see com.ibm.wbe.security.IGroup#setDescription(java.lang.String)
	 */
	public void setDescription(String descStr) {
		m_description = descStr;
	}

	/**
	 * @see com.ibm.wbe.security.IGroup#getDescription()
	 */
	public String getDescription() {
		return m_description;
	}

	public boolean isMember(String strMember){
		return m_members.contains("*") || m_members.contains(strMember);
	}
	

}
