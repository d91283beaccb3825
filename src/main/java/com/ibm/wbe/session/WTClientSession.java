/*
 * Keeps a login session on another server over HTTP. Each constructor takes the user from a master
 * session, an IUser, or a name and password, and points the session at the URL that makeLoginUrl
 * builds from global properties. login posts the user's credentials to that URL and stores the
 * returned session cookie, which getSessionCookie hands out. logout only clears the cookie and the
 * logged-in flag locally. login, logout and getSessionCookie synchronize on the instance, so the
 * cookie and the flag change together.
 */
package com.ibm.wbe.session;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.security.IUser;
import com.ibm.wbe.utils.WhGlobalResources;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
		// Registers itself in the master's state table under the constant IDENTIFIER, so a later
		// client session on the same master replaces the earlier one.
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
		super(strUserName, strPassword, makeLoginUrl(), new HashMap());
	}

	/**
	 * login.
	 */
	@Override
	public synchronized void login() throws AsException {
		// Flag and cookie are reset first so that any failure below leaves the session logged out
		// with an empty cookie.
		m_bIsLoggedIn = false;
		m_strSessionCookie = "";
		if (getUser() == null) // Specific user hasn't been set yet
			throw new AsException(
				Log.format(m_logger, MessageConstants.BEER3807E));
		else if (m_strUrl == null)
			throw new AsException(
				Log.format(m_logger, MessageConstants.BEER3805E));

		// The name and password go to the login servlet as a form; it answers with the session
		// cookie, kept as "name=value" to be sent back in a Cookie header.
		try {
			String strForm =
				"username=" + URLEncoder.encode(getUser().getLoginName(), "UTF-8")
					+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(m_strUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			int status;
			String strCookie;
			try {
				try (OutputStream out = conn.getOutputStream()) {
					out.write(strForm.getBytes("UTF-8"));
				}
				status = conn.getResponseCode();
				strCookie = conn.getHeaderField("Set-Cookie");
			} finally {
				conn.disconnect();
			}
			// Anything but HTTP 200, or a 200 without a Set-Cookie header, counts as a failed
			// login and is reported with the URL and the status code.
			if (status != HttpURLConnection.HTTP_OK || strCookie == null)
				throw new AsException(
					Log.format(m_logger, MessageConstants.BEER3801E, new Object[] { m_strUrl, "HTTP " + status }));
			// Keeps only the part before the first semicolon: for "JSESSIONID=abc; Path=/" the
			// stored cookie is "JSESSIONID=abc".
			m_strSessionCookie = strCookie.split(";")[0].trim();
			m_bIsLoggedIn = true;
		} catch (IOException e) {
			// Connection, write and read errors are wrapped under the same message key as a
			// rejected login, with the cause kept.
			throw new AsException(
				Log.format(m_logger, MessageConstants.BEER3801E, new Object[] { m_strUrl, e }), e);
		}
	}

	/**
	 * logout.
	 */
	@Override
	public synchronized void logout() {
		// No request is sent to the peer server; only local state is cleared.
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

		// Without the login servlet property there is no URL, and login then fails with BEER3805E.
		if (strUrl == null) {
			return null;
		}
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

		if (strUrl == null) {
			return null;
		}

		if (strCtx == null) strCtx = "";
		if (strCtx.length() != 0) strCtx = "/" + strCtx;

		return HTTP_PROTO + strHost + ":" + strPort  + strCtx + "/" + strUrl;
	}
}
