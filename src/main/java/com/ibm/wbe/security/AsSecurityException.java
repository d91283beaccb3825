/*
 * Security failure exception; the reason goes to AsException and m_strMsg.
 */
package com.ibm.wbe.security;

import com.ibm.wbe.common.AsException;

public class AsSecurityException extends AsException {

	String m_strMsg = null;

	public AsSecurityException(String strReason) {
			super(strReason);
			m_strMsg = strReason;
	}
}
