/*
 * Holds a login name and password as an IUser. Only those two properties have working accessors;
 * the group, mail and name accessors log a severe message through notImpl and return null or a
 * fixed placeholder text, and the key/value accessors store nothing.
 */
package com.ibm.wbe.session;

import com.ibm.wbe.base.AttributeSchemaException;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.utils.ItemNotFoundException;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * UserInfo: User implementation with limited functionality.
 * 
 */
public class UserInfo implements IUser {
	private static final Logger m_logger = Logger.getLogger(UserInfo.class.getName(), MessageConstants.BUNDLES_CLASS_NAME);
	private String m_strLoginName;
	private String m_strPassword;

	private UserInfo() {
	}

	/**
	 * Protected so that ClientSession, in the same package, can build a UserInfo from a bare name
	 * and password; neither value is checked.
	 */
	protected UserInfo(String strName, String strPwd) {
		m_strLoginName = strName;
		m_strPassword = strPwd;
	}

	/**
	 * getGroupList.
	 */
	@Override
	public Vector getGroupList() {
		notImpl("getGroupList");
		return null;
	}
	/**
	 * setGroupList.
	 */
	@Override
	public void setGroupList(Vector list) {
		notImpl("setGroupList");
	}

	/**
	 * getMail.
	 */
	public String getMail() {
		notImpl("getMail");
		return "<not implemented>";
	}

	/**
	 * setMail.
	 */
	public void setMail(String strMail)
		throws AttributeSchemaException, AsException, ItemNotFoundException {

		notImpl("setMail");
	}

	/**
	 * getName.
	 */
	@Override
	public String getName() {
		notImpl("getID");
		return "<not available>";
	}
	/**
	 * setName.
	 */
	public void setName(String strName) {
		notImpl("getID");
	}

	/**
	 * getLoginName.
	 */
	@Override
	public String getLoginName() {
		return m_strLoginName;
	}
	/**
	 * setLoginName.
	 */
	@Override
	public void setLoginName(String strName) {
		m_strLoginName = strName;
	}
	/**
	 * getPassword.
	 */
	@Override
	public String getPassword() {
		return m_strPassword;
	}
	/**
	 * setPassword.
	 */
	@Override
	public void setPassword(String strPwd) {
		m_strPassword = strPwd;
	}
	/**
	 * notImpl.
	 */
	private void notImpl(String method) {
		// Every unimplemented accessor routes here, and the name it passes fills the single
		// parameter of message BEER3804E, logged at severe level.
		Log.severe(m_logger, MessageConstants.BEER3804E, new Object[] { method });
	}

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public String getValue(String key) {
		return null;
	}

}
