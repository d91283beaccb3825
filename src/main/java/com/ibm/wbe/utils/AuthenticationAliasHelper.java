package com.ibm.wbe.utils;

import com.ibm.wbe.common.Constants;

import java.net.PasswordAuthentication;

/**
 * Resolves the credentials configured for a resource under a property prefix, for example
 * "as.director.server.jms": prefix.authalias names an authentication alias of the application
 * server, prefix.username and prefix.password give the credentials directly (the password may be
 * stored encrypted).
 */
public class AuthenticationAliasHelper {
	private static final AuthenticationAliasHelper s_instance = new AuthenticationAliasHelper();

	public static AuthenticationAliasHelper getInstance() {
		return s_instance;
	}

	/**
	 * Returns null when an authentication alias is configured: the server then applies the
	 * alias's identity itself and callers connect without credentials. Returns null as well when
	 * no username is configured. Otherwise returns the username and the decrypted password (empty
	 * when none is set).
	 */
	public PasswordAuthentication resolveCredentials(String prefix) {
		String alias = WhGlobalResources.getProperty(prefix + Constants.AUTHALIAS_SUFFIX);
		if (alias != null && alias.trim().length() > 0) {
			return null;
		}
		String username = WhGlobalResources.getProperty(prefix + Constants.USERNAME_SUFFIX);
		if (username == null || username.length() == 0) {
			return null;
		}
		String password = WhGlobalResources.getProperty(prefix + Constants.PASSWORD_SUFFIX);
		if (password != null) {
			password = PropertyHelper.decryptValue(password);
		}
		return new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray());
	}

	/**
	 * @return the user name, or null for null credentials
	 */
	public static String safeExtractUsername(PasswordAuthentication credentials) {
		return credentials == null ? null : credentials.getUserName();
	}

	/**
	 * @return the password as a string, or null for null credentials
	 */
	public static String safeExtractPassword(PasswordAuthentication credentials) {
		return credentials == null ? null : new String(credentials.getPassword());
	}
}
