package com.ibm.wbe.common;

/**
 *   Module        : Utils
 *   File Name     : WhVersionNumber.java
 *   Description   : Provide version information
 */

public class WhVersionNumber {

	/**
	 * These are compile-time constants, inlined into classes compiled against them, so changing
	 * them requires rebuilding those classes.
	 */
	public static final String m_strDate = "May 18 2005";
	public static final String m_strBuildName = "Release 1.0";
	public static final String m_strBuildNum = "126";

	/**
	* get version of the AS Server
	* @return AS Server version
	*/
	public static String getVersion() {
		String version;
								
		// A build number that still starts with VERSION_ yields Development Build. Otherwise, for
		// build 126, the text is "Release 1.0 ( Build #126 - " followed by m_strDate and a closing
		// bracket.
		if (!m_strBuildNum.startsWith("VERSION_")) {
			version =
				"Release 1.0" +
				" ( Build #"
					+ m_strBuildNum
					+ " - "
					+ WhVersionNumber.m_strDate
					+ ")";
		} else {
			version = "Development Build";
		}
		return version;
	}

	/**
	* get the build name
	* @return the build name
	*/
	public static String getBuildName() {
		return m_strBuildName;
	}

	/**
	* get the build number
	* @return the build number
	*/
	public static String getBuildNumber() {
		return m_strBuildNum;
	}

	/**
	* get the build date
	* @return the build date
	*/
	public static String getBuildDate() {
		return m_strDate;
	}

}
