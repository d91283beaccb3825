package com.ibm.wbe.security.ns;

import com.ibm.wbe.base.AttributeSchemaException;
import com.ibm.wbe.base.IAttribute;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.ns.IEntry;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.utils.ItemNotFoundException;

import java.util.Vector;

public class UserImpl implements IUser {

	private String m_userdn = null;
	private String m_upswd = null;
	private IEntry m_entry = null;
	private Vector m_groupList = null;
	private boolean m_isAdmin = false;



	public UserImpl() {
		m_entry = null;
		m_groupList = new Vector();

	}

	public UserImpl(IEntry entry) {
		m_entry = entry;
	}

	public boolean isAdmin() {
		return m_isAdmin;
	}

	/**
	 * Method getGroupList.
	 * @return Vector
	 */
	public Vector getGroupList() {
		return m_groupList;
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		else if (!(obj instanceof UserImpl))
			return false;
		else
		{
			return false;
		}
	}

	/**
	 * Method setGroupList.
	 * @param groupList
	 */
	public void setGroupList(Vector groupList) {
		m_groupList = groupList;
	}

	/**
	 * Method getValue.
	 * @param String attribName
	 * @return String
	 */
	public String getValue(String attribName) {
		IAttribute a = m_entry.getAttribute(attribName);
		if (a != null)
			return a.getValue();
		else
			return null;
	}
	/**
	 * Method setValue.
	 * @param attribName
	 * @param attribValue
	 * @throws AttributeSchemaException * @throws ItemNotFoundException * @throws AsException
	 */

	public void setValue(String attribName, String attribValue) throws AttributeSchemaException, ItemNotFoundException, AsException {

		m_entry.replaceAttributeValue(attribName, attribValue);
		m_entry.save();
	}
	/**
	 * Method getLoginName.
	 * @return String
	 */
	public String getLoginName() {
		if (m_userdn != null) {
			return m_userdn;
		}
		else
			if (m_entry != null)
				return m_entry.getAttribute("uid").getValue();
			else
				return null;
	}

	/**
	 * Method getPassword.
	 * @return String
	 */
	public String getPassword() {
		return m_upswd;
	}


	/**
	 * Method getMail.
	 * @return String
	 */
	public String getMail() {
		return m_entry.getAttribute("mail").getValue();
	}

	/**
	 * Method setMail.
	 * @param mail
	 * @throws AttributeSchemaException * @throws AsException * @throws ItemNotFoundException
	 */

	public void setMail(String mail) throws AttributeSchemaException, AsException, ItemNotFoundException {
		m_entry.replaceAttributeValue("mail", mail);
		m_entry.save();
	}

	/**
	 * Method setLoginName.
	 * @param login of type String
	 */
	public void setLoginName(String login) {
		m_userdn = login;
	}

	/**
	 * Method setPassword.
	 * @param passwd of type String
	 */
	public void setPassword(String passwd) {
		m_upswd = passwd;
	}

	/**
	 * @see com.ibm.wbe.security.IUser#getName()
	 */
	public String getName()
	{
		return m_entry.getAttribute("givenname").getValue()
		+ " "
		+ m_entry.getAttribute("sn").getValue();
	}


}
