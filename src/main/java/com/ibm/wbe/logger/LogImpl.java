/*
 * Message sink that Log picks once at class load: BaseLog forwards each call to the Logger, and
 * EventModelLog writes to the plug-in log.
 */
package com.ibm.wbe.logger;

import java.util.logging.Logger;

public interface LogImpl {

	public abstract void severe(Logger logger, String msg);
	
	public abstract void warning(Logger logger, String msg);
	
	public abstract void info(Logger logger, String msg);
	
	public abstract void finest(Logger logger, String msg);

}
