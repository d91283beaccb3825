package com.ibm.wbe.ffdc;

import com.ibm.wbe.ffdc.impl.EclipseFfdc;
import com.ibm.wbe.ffdc.impl.JSEFfdc;
import com.ibm.wbe.ffdc.impl.WasFfdc;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * First Failure Data Capture (FFDC) interface for processing exceptions
 */
public class FFDC {
	/**
	 * Chosen once in the static initializer. setJSE may later replace it for the whole JVM.
	 */
	private static FFDCImpl ffdc = null;
	
	
	/* static intializer that checks for the type of ffdc engine to be created; based on a System property */
	static {
		// Read inside doPrivileged so the lookup succeeds under a security manager even when
		// callers lack property permission.
		String isPropSet_JSE = AccessController.doPrivileged(
        	    new PrivilegedAction<String>() {
	                @Override
	                public String run() {
	                    // Same key as FFDCConstants.JSE_ACTIVE.
	                    return System.getProperty("com.ibm.wbe.ffdc.jse.active");
	                }
	            }
	        );
		
		String isPropSet_EventStudio = AccessController.doPrivileged(
        	    new PrivilegedAction<String>() {
	                @Override
	                public String run() {
	                    return System.getProperty("com.ibm.wbe.ui.eventstudio");
	                }
	            }
	        );
		
		
		// Only the exact lowercase "true" selects an engine. JSE wins when both properties are
		// set, and any other value falls back to WasFfdc.
		if("true".equals(isPropSet_JSE)){
			//Running in a plain JSE context
			ffdc = new JSEFfdc();
		}
		else if("true".equals(isPropSet_EventStudio)){
			//Running under event studio UI context
		
			ffdc = new EclipseFfdc();
		}
		else{
			ffdc = new WasFfdc();
		}
		
		
	}

	/**
	 * Switches to the JSEFfdc engine unless it is already in use.
	 */
	public static void setJSE() {
		// An existing JSEFfdc instance is kept, not recreated.
		if(!(ffdc instanceof JSEFfdc)) ffdc = new JSEFfdc();
	}

	/**
	 * Processes a new exception in a FFDC specific way.
	 *
	 * @param th - the unhandled exception that is being probed
	 * @param sourceId - string to identify the call from the problem point
	 * @param probeId - string to identify probe of interest in the method 
	 */
	public static void processException(Throwable th, String sourceId, 
			String probeId) {
		// Every overload delegates to whichever engine is current at call time.
		ffdc.processException(th, sourceId, probeId);
	}

	/**
	 * Processes a new exception in a FFDC specific way.
	 *
	 * @param th - the unhandled exception that is being probed
	 * @param sourceId - string to identify the call from the problem point
	 * @param probeId - string to identify probe of interest in the method 
	 * @param callerThis - Object of caller this
	 */
	public static void processException(Throwable th, String sourceId, 
			String probeId, Object callerThis) {
		ffdc.processException(th, sourceId, probeId, callerThis);
	}

	/**
	 * Processes a new exception in a FFDC specific way.
	 *
	 * @param th - the unhandled exception that is being probed
	 * @param sourceId - string to identify the call from the problem point
	 * @param probeId - string to identify probe of interest in the method 
	 * @param objectArray - array of objects
	 */
	public static void processException(Throwable th, String sourceId, 
			String probeId, Object[] objectArray) {
		ffdc.processException(th, sourceId, probeId, objectArray);
	}

	/**
	 * Processes a new exception in a FFDC specific way.
	 *
	 * @param th - the unhandled exception that is being probed
	 * @param sourceId - string to identify the call from the problem point
	 * @param probeId - string to identify probe of interest in the method 
	 * @param callerThis - Object of caller this
	 * @param objectArray - array of objects
	 */
	public static void processException(Throwable th, String sourceId, 
			String probeId, Object callerThis, Object[] objectArray) {
		ffdc.processException(th, sourceId, probeId, callerThis, objectArray);
	}

}
