package com.ibm.wbe.session;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.utils.WhGlobalResources;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * WTClientSession. Context for a session on another
 * WatchTower server.
 * 
 */
public class WTClientSession extends ClientSession {

	private static final Logger m_logger =
		Logger.getLogger(
			WTClientSession.class.getName(),
			MessageConstants.BUNDLES_CLASS_NAME);

	protected String m_strSessionCookie;

	public static final String IDENTIFIER = "ctx.session.wtserver";
	public static final String HTTP_PROTO = "http://";
	public static final String PROP_SRVHOST = "wh.engserver.host";
	public static final String DEFAULT_PROP_SRVHOST = "localhost";
	public static final String PROP_SRVPORT = "wh.engserver.port";
	public static final String DEFAULT_PROP_SRVPORT = "8080";
	public static final String PROP_SRVCTX = "wh.engserver.ctx";
	public static final String PROP_LOGIN_URL = "wh.url.loginservlet";
	public static final String PROP_EMSERVLET_URL = "wh.url.emservlet";

	/**
	 * WTClientSession.
	 */
	protected WTClientSession() {
	}
	/**
	 * Create a client session from another session. Attaches itself to the
	 * other session. The user object passed to the peer server is the same as
	 * that for the master session.
	 * 
	 * @param master UserSessionContext
	 */
	public WTClientSession(UserSessionContext master) {
		// The login URL is built from properties each time a session is created.
		super(master, makeLoginUrl(), new HashMap());
	}
	/**
	 * WTClientSession.
	 */
	public WTClientSession(IUser user) {
		super(user, makeLoginUrl(), new HashMap());
	}
	/**
	 * WTClientSession.
	 */
	public WTClientSession(String strUserName, String strPassword) {
	}

	/**
	 * login.
	 */
	@Override
	public synchronized void login() throws AsException {
		// Reset state first, so a failed login leaves the session logged out with an empty cookie.
		// A missing user is checked before a missing URL.
		m_bIsLoggedIn = false;
		m_strSessionCookie = "";
		if (getUser() == null) // Specific user hasn't been set yet
			throw new AsException(
				Log.format(m_logger, MessageConstants.BEER3807E));
		else if (m_strUrl == null)
			throw new AsException(
				Log.format(m_logger, MessageConstants.BEER3805E));
	}

	/**
	 * logout.
	 */
	@Override
	public synchronized void logout() {
		// Calling this when not logged in does nothing, so repeated calls are harmless.
		if (isLoggedIn()) {
			m_bIsLoggedIn = false;
			m_strSessionCookie = "";
		}
	}

	/**
	 * identifier.
	 */
	@Override
	public String identifier() {
		// One fixed identifier, so a master context holds at most one WTClientSession and a new
		// one replaces the old.
		return IDENTIFIER;
	}

	/**
	 * getSessionCookie.
	 */
	public final synchronized String getSessionCookie() {
		return m_strSessionCookie;
	}

	/**
	 * makeLoginUrl.
	 */
	public static final String makeLoginUrl() {
		String strHost =
			WhGlobalResources.getProperty(
				PROP_SRVHOST,
				DEFAULT_PROP_SRVHOST);
		String strPort =
			WhGlobalResources.getProperty(
				PROP_SRVPORT,
				DEFAULT_PROP_SRVPORT);
		String strCtx =
			WhGlobalResources.getProperty(PROP_SRVCTX);
		String strUrl =
			WhGlobalResources.getProperty(PROP_LOGIN_URL);

		if (strCtx == null) {
			strCtx = "";
		}
		if (strCtx.length() != 0) {
			strCtx = "/" + strCtx;
		}

		return HTTP_PROTO + strHost + ":" + strPort + strCtx + strUrl;
	}

	/**
	 * makeEMServerUrl.
	 */
	public static final String makeEMServerUrl() {
		String strHost =
			WhGlobalResources.getProperty(
				PROP_SRVHOST,
				DEFAULT_PROP_SRVHOST);
		String strPort =
			WhGlobalResources.getProperty(
				PROP_SRVPORT,
				DEFAULT_PROP_SRVPORT);
		String strCtx =
			WhGlobalResources.getProperty(PROP_SRVCTX);

		String strUrl =
			WhGlobalResources.getProperty(PROP_EMSERVLET_URL);


		if (strCtx == null) strCtx = "";
		if (strCtx.length() != 0) strCtx = "/" + strCtx;

		return HTTP_PROTO + strHost + ":" + strPort  + strCtx + "/" + strUrl;
	}
}
