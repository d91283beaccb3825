package com.ibm.wbe.logger;

import com.ibm.icu.text.MessageFormat;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static facade that formats a message, passes it to the LogImpl chosen at class load and returns
 * the text so callers can reuse it.
 */
public class Log {
	private static LogImpl m_log;

	static {
		/*
		 * Use the Eclipse plug-in log when the eventstudio system property is
		 * "true"; otherwise log through java.util.logging.
		 */
		String eclipseFlag = AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				// Read inside doPrivileged so the lookup runs with this class's permissions when a
				// security manager restricts the caller.
				return System.getProperty("com.ibm.wbe.ui.eventstudio");
			}

		});

		// Decided once when the class loads, so changing the property later has no effect. Any
		// value but "true", including an unset property, selects BaseLog.
		if ("true".equals(eclipseFlag)) {
			m_log = new EventModelLog();
		} else {
			m_log = new BaseLog();
		}
	}

	private Log() {
		/*
		 * Cannot be instantiated directly; only use static methods
		 */
	}

	public static String severe(Logger logger, String msgKey) {
		String msg = format(logger, msgKey);
		// Severe has no isLoggable check here, so it reaches the implementation at every logger
		// level.
		m_log.severe(logger, msg);
		return msg;
	}

	public static String severe(Logger logger, String msgKey, Object[] args) {
		String msg = format(logger, msgKey, args);
		m_log.severe(logger, msg);
		return msg;
	}

	public static String warning(Logger logger, String msgKey) {
		// Formatting comes before the level check because the text is returned even when nothing
		// is logged.
		String msg = format(logger, msgKey);
		if (logger.isLoggable(Level.WARNING)) {
			m_log.warning(logger, msg);
		}
		return msg;
	}

	public static String warning(Logger logger, String msgKey, Object[] args) {
		String msg = format(logger, msgKey, args);
		if (logger.isLoggable(Level.WARNING)) {
			m_log.warning(logger, msg);
		}
		return msg;
	}

	public static String info(Logger logger, String msgKey) {
		String msg = format(logger, msgKey);
		if (logger.isLoggable(Level.INFO)) {
			m_log.info(logger, msg);
		}
		return msg;
	}

	public static String info(Logger logger, String msgKey, Object[] args) {
		String msg = format(logger, msgKey, args);
		if (logger.isLoggable(Level.INFO)) {
			m_log.info(logger, msg);
		}
		return msg;
	}

	public static void trace(Logger logger, String message) {
		// Trace text is used as the pattern directly, not as a bundle key. It is formatted only
		// when FINEST is enabled.
		if (logger.isLoggable(Level.FINEST)) {
			String msg = formatMessage(message, null);
			m_log.finest(logger, msg);
		}
	}

	public static void trace(Logger logger, String message, Object[] args) {
		if (logger.isLoggable(Level.FINEST)) {
			String msg = formatMessage(message, args);
			m_log.finest(logger, msg);
		}
	}

	public static String format(Logger logger, String msgKey) {
		// The logger should have been created with a resource bundle name. Otherwise the bundle is
		// null and the key text itself is used as the pattern.
		return localiseAndFormatMessage(logger.getResourceBundle(), msgKey, null);
	}

	public static String format(Logger logger, String msgKey, Object... args) {
		return localiseAndFormatMessage(logger.getResourceBundle(), msgKey, args);
	}

	/**
	 * Looks up message within the resource bundle provided, then formats it.
	 * Defaults to original string if errors happen.
	 */
	public static String localiseAndFormatMessage(ResourceBundle bundle, String key, Object[] args) {
		// An unknown key is still logged, because the key text itself becomes the pattern:
		// "BEER_X" formats to "BEER_X".
		String message = key;

		try {
			if (bundle != null) {
				message = bundle.getString(key);
			}
		} catch (MissingResourceException mre) {
			// do nothing, message is already the key
		}

		return formatMessage(message, args);
	}

	/**
	 * Formats a message without worry about broken bundle. Message is always
	 * returned, even format fails.
	 */
	private static String formatMessage(String message, Object[] args) {
		String formattedMessage = message;

		try {
			// A pattern that MessageFormat rejects is returned raw, so a message is produced even
			// from a broken bundle entry.
			formattedMessage = MessageFormat.format(message, args);
		} catch (IllegalArgumentException iae) {
			// do nothing, message is already default
		}

		return formattedMessage;
	}

}
