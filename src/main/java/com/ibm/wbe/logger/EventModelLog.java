package com.ibm.wbe.logger;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Sends messages to the Eclipse plug-in log. The Logger argument is ignored, so its level and
 * handlers have no effect on what is written here.
 */
public class EventModelLog implements LogImpl {
	private static Plugin log_owner;

	/**
	 * Create a status from message data, accounting for null throwable
	 */
	public static IStatus createStatus(int severity, int code, String message, Throwable exception) {
		// Every status carries the id "com.ibm.wbe.ui.eventstudio", which is the same string Log
		// reads as the system property that selects this class.
		return new Status(severity, "com.ibm.wbe.ui.eventstudio", code, message, exception);
	}

	/**
	 * Logs an informational message.
	 * 
	 * @param message
	 */
	public static void logInfo(String message) {
		log(IStatus.INFO, 0, message, null);

	}

	/**
	 * Logs a warning message.
	 * 
	 * @param message
	 */
	public static void logWarning(String message) {
		log(IStatus.WARNING, 0, message, null);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param message
	 */
	public static void logError(String message, Throwable exception) {
		log(IStatus.ERROR, 0, message, exception);
	}

	/**
	 * Log a message.
	 * 
	 * @param severity
	 *            the severity
	 * @param code
	 *            the plugin-specific error code
	 * @param message
	 *            the message
	 * @param exception
	 *            the exception, or <code>null</code> if none
	 */
	public static void log(int severity, int code, String message, Throwable exception) {
		log(createStatus(severity, code, message, exception));

	}

	/**
	 * Logs the specified status with this plug-in's log.
	 * 
	 * @param status
	 *            status to log
	 */
	public static void log(IStatus status) {
		// Until setPlugin is called with a non-null plug-in, every message is silently dropped.
		if (null != log_owner) {
			log_owner.getLog().log(status);
		}
	}

	/**
	 * Sets owning plugin instance
	 * 
	 * @param owner
	 */
	public static void setPlugin(Plugin owner) {
		EventModelLog.log_owner = owner;
	}

	@Override
	public void severe(Logger logger, String msg) {
		// Severe messages are logged without an exception, so the status never holds a stack
		// trace.
		this.logError(msg, null);
	}

	@Override
	public void warning(Logger logger, String msg) {
		this.logWarning(msg);
	}

	@Override
	public void info(Logger logger, String msg) {
		this.logInfo(msg);
	}

	/**
	 * Trace messages are not logged, so this is a no-op.
	 */
	@Override
	public void finest(Logger logger, String msg) {

	}

}
