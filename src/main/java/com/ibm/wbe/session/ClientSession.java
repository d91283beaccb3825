package com.ibm.wbe.session;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.security.IUser;

import java.util.EventObject;
import java.util.HashMap;

/**
 * ClientSession. Top level class that represents a
 * server-to-server session context.
 * 
 */
public abstract class ClientSession extends UserSessionContext {

	protected String m_strUrl;
	protected HashMap m_hmParameters;

	/**
	 * Only subclasses change this flag; this class just reports it.
	 */
	protected boolean m_bIsLoggedIn = false;

	protected ClientSession() {
	}

	/**
	 * Create a new client session
	 * 
	 * @param master UserSessionContext
	 * @param strUrl String
	 * @param hmParameters HashMap
	 */
	protected ClientSession(
		UserSessionContext master,
		String strUrl,
		HashMap hmParameters) {

		// The peer session runs as the same user as the master.
		super(master.getUser());
		m_strUrl = strUrl;
		// The constructor then calls the abstract identifier(), before subclass fields are set, so
		// identifier() must not depend on them. A later session with the same identifier replaces
		// the earlier one in the master's table.
		m_hmParameters = hmParameters;

		// add this session to the master context
		master.put(this.identifier(), this);
	}

	/**
	 * ClientSession.
	 */
	protected ClientSession(IUser user, String strUrl, HashMap hmParameters) {
		super(user);
		m_strUrl = strUrl;
		m_hmParameters = hmParameters;
	}

	/**
	 * ClientSession.
	 */
	protected ClientSession(
		String strUserName,
		String strPassword,
		String strUrl,
		HashMap hmParams) {

		super(new UserInfo(strUserName, strPassword));

		m_strUrl = strUrl;
		m_hmParameters = hmParams;
	}

	/**
	 * login. override in subclass and use passed values.
	 */
	public abstract void login() throws AsException;

	/**
	 * logout.
	 */
	public abstract void logout();

	/**
	 * identifier.
	 */
	public abstract String identifier();

	/**
	 * isLoggedIn.
	 */
	public boolean isLoggedIn() {
		return m_bIsLoggedIn;
	}

	/**
	 * onCleanup.
	 */
	@Override
	public void onCleanup(EventObject event) {
		// Log out first. super.onCleanup clears the state table and nulls the user.
		logout();
		super.onCleanup(event);
	}
}
