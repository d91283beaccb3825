package com.ibm.wbe.utils;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.logger.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Properties loaded from the aptsoft properties resource. In server mode the
 * resource "cfg/aptsoft.properties" is read through the context class loader,
 * otherwise the packaged default aptsoft properties file is read.
 * Commented-out entries are kept apart from the active properties.
 */
public class WhGlobalProperties extends EncryptedProperties {
	private static final Logger m_logger = Logger.getLogger(WhGlobalProperties.class.getName(), "com.ibm.wbe.utils.messages");
	private static final String CFG_PACKAGE = "/com/ibm/wbe/cfg";
	private static String m_aptsoftHome;

	// Properties whose keys start with '#' or '!' (commented out in the
	// original properties file). They are removed from this object and
	// kept here instead.
	private Properties m_commentedProperties = null;
	
	private static String m_propFilename = null;

	public WhGlobalProperties() throws AsException {
		this(false);
    }

	public WhGlobalProperties(boolean isServer) throws AsException {
		m_aptsoftHome = System.getProperty("wbe.home");
		// A value wrapped in quotes loses its first and last characters, so "\"C:\\wbe\"" becomes
		// C:\wbe.
		if (m_aptsoftHome != null &&  m_aptsoftHome.charAt(0)=='"') {
			m_aptsoftHome = m_aptsoftHome.substring(1, m_aptsoftHome.length()-1);
		}
		
		m_commentedProperties = new Properties();

		InputStream in = null;
		boolean encrypted = true;

		try {
			// Server mode never falls back to the packaged default: the else-if branch runs only
			// when isServer is false.
			if (isServer) {
				encrypted = false;
				in = Thread.currentThread().getContextClassLoader().getResourceAsStream("cfg/aptsoft.properties");
			} 
			else if (in == null) {
				in = getClass().getResourceAsStream(CFG_PACKAGE+"/aptsoft.default.properties");
				encrypted = false;

				if (in == null) {					
					throw new AsException(Log.format(m_logger, "BEER4645"));
				}
			}

			// Both branches above set encrypted to false, so this constructor always reads the
			// stream unencrypted.
			if (encrypted)
				load(in);
			else
				unencryptedLoad(in);

			separateCommentedProperties();
		}
		catch (Exception e) {
			Log.severe(m_logger, "BEER4626");
			e.printStackTrace();
			if (e instanceof AsException)
				throw (AsException) e;
			throw new AsException(Log.format(m_logger, "BEER4626", new Object[] {e}));
		}
		finally {
			try { if (in != null) in.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Opens the named file and remembers its name as the property file name.
	 */
	private InputStream openInputStream(String fname) {
		InputStream in = null;
		try {
			in = new FileInputStream(fname);
			// m_propFilename is static, so it holds the file last opened by any instance.
			m_propFilename = fname;
		}
		catch (FileNotFoundException fnf) {
			Log.severe(m_logger, "BEER4656", new Object[] {fname});
		}
		catch (SecurityException se) {
			Log.severe(m_logger, "BEER4606", new Object[] {fname, se});
		}

		return in;
	}
	
	public static String getPropertyFilename() {
		return m_propFilename;
	}

	private void separateCommentedProperties() {
		String key;
		Enumeration enumeration = propertyNames();
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			// Keys beginning with '#' or '!' leave the active set, so getProperty never sees them.
			// toString still prints them.
			if (key.startsWith("#") || key.startsWith("!")) {
				m_commentedProperties.put(key, get(key));
				remove(key);
			}
		}
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(super.toString());
		sbuf.append(m_commentedProperties.toString());
		return sbuf.toString();
	}

	/*
	 * Loads the properties and prints them.
	 */
	public static void main(String argv[]) {
		try {
			WhGlobalProperties ep = new WhGlobalProperties();
			System.out.println(ep.toString());
		}
		catch (AsException whe) {
			whe.printStackTrace();
		}
	}
}
