package com.ibm.wbe.utils;

import com.ibm.wbe.logger.Log;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Controls access to local resource bundles.
 * 
 * 
 */
public class ResBundle {
    /**
     * Class logger
     */
    private static final Logger m_logger = Logger.getLogger(ResBundle.class.getName(), MessageConstants.BUNDLES_CLASS_NAME);
	
    /**
     * Debug Output
     */
    private static final boolean m_debug = true;
	/**
	 * Resource bundle singleton.
	 */
    private static ResourceBundle m_bundle = null;
	
	/**
	 * Static initialization.  Load the desired bundle.
	 */
	static
	{
		try
		{
			// Loaded once. If it is missing, m_bundle stays null and every lookup below takes its
			// fallback branch.
			m_bundle = ResourceBundle.getBundle("com.ibm.wbe.enterprise.enterprise");
		}
		catch (MissingResourceException mre)
		{
			Log.severe(m_logger,  MessageConstants.BEER4623E, new Object[] { mre });
		}
	}
	
	/**
     * Private constructor
     */
    private ResBundle()
    {
    }

	/**
	 * Provides direct access to loaded resource bundle.
	 */
	public static ResourceBundle getBundle()
	{
		return m_bundle;
	}
	
	/**
	 * Provides direct access to the enterprise.properties file
	 * if it exists within the resource bundle.
	 * @param key - a lookup key to use.
	 * @return a value string associated with the key.
	 */
	public static String getString( String key )
	{
		// With a bundle loaded, a missing key throws MissingResourceException to the caller; it is
		// not caught here.
		if (m_bundle!=null)
			return m_bundle.getString(key);
		else
		{
			// Fallback
			Log.trace(m_logger, "Null bundle on getString()");
			Log.trace(m_logger, "\tUnable to load resource [ {0} ]", new Object[] { key });
			return key;
		}
	}
	/**
	 * Provides direct access to the enterprise.properties file
	 * if it exists within the resource bundle.
	 * @param key - a lookup key to use.
	 * @param str - default value string 
	 * @return a value string associated with the key.
	 */
	public static String getString( String key, String str )
	{
		// The default is used when the bundle failed to load or lacks the key.
		if (m_bundle!=null && m_bundle.containsKey(key))
			return m_bundle.getString(key);
		else
			return str ;
	}
	
    /**
     * Method getFormattedMessage gets a formatted
     * message string for the given key, and appends in
     * the String[]'s given.
     *
     * @param pKey
     * @param pArgs
     * @return String
     */
    public static String getFormattedMessage(String pKey, Object pArgs[])
    {
        if (m_bundle!=null)
        {
            try
            {
                String format = m_bundle.getString(pKey);
                
                // MessageFormat rules apply: "Value {0}" with {"x"} gives "Value x", and single
                // quotes escape braces.
                return MessageFormat.format(format, pArgs);
            }
            catch (MissingResourceException mre)
            {
                Log.severe(m_logger,  MessageConstants.BEER4605E, new Object[] { pKey });
                // The key itself is returned so callers always get non-null text.
                return pKey;  
                
            }

        }else
        {
            // Fallback
			Log.trace(m_logger, "Null bundle on getFormattedMessage()");
			Log.severe(m_logger, MessageConstants.BEER4605E, new Object[] { pKey });
			return pKey;
        }
    }

    /**
    * Method getFormattedMessage gets the unformatted
    * message string for the given key.
    *
    * @param pKey
    * @return String
    */
    public static String getFormattedMessage(String pKey)
    {
        if (m_bundle!=null) {
            try {
                // This returns raw text with no MessageFormat pass, so braces and quotes stay as
                // written.
                String msg = m_bundle.getString(pKey);
                
                return msg;
            } catch (MissingResourceException mre)
            {
                Log.severe(m_logger, MessageConstants.BEER4605E, new Object[] {pKey});
                return pKey;
            }
        }else
        {
            Log.trace(m_logger, "Null bundle on getFormattedMessage()");
            Log.severe(m_logger, MessageConstants.BEER4605E, new Object[] { pKey });
            return pKey;
        }
    }

    /**
    * Method getFormattedMessage that appends the
    * toString() result of an Exception derived class.
    *
    * @param pKey
    * @param e
    * @return String
    */
    public static String getFormattedMessage(String pKey, Exception e)
    {
        if (m_bundle!=null) {
            try {
                String msg = m_bundle.getString(pKey);
                // A null exception throws NullPointerException here.
                msg += "\n" + e.toString();
                return msg;
            } catch (MissingResourceException mre) {
                Log.severe(m_logger, MessageConstants.BEER4605E, new Object[] { pKey });
                return pKey;
            }
        }else
        {
         // Fallback
        	Log.trace(m_logger, "Null bundle on getFormattedMessage()");
        	Log.severe(m_logger, MessageConstants.BEER4605E, new Object[] { pKey });
        	return pKey;
        }
    }
}
