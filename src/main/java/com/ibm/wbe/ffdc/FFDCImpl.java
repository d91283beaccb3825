package com.ibm.wbe.ffdc;

/**
 * First Failure Data Capture (FFDC) Implementation interface
 */
public interface FFDCImpl {

	/**
	 * Processes a new exception in a FFDC specific way.
	 *
	 * @param th - the unhandled exception that is being probed
	 * @param sourceId - string to identify the call from the problem point
	 * @param probeId - string to identify probe of interest in the method 
	 */
	public void processException(Throwable th, String sourceId, 
			String probeId);

	/**
	 * Processes a new exception in a FFDC specific way.
	 *
	 * @param th - the unhandled exception that is being probed
	 * @param sourceId - string to identify the call from the problem point
	 * @param probeId - string to identify probe of interest in the method 
	 * @param callerThis - Object of caller this
	 */
	public void processException(Throwable th, String sourceId, 
			String probeId, Object callerThis);

	/**
	 * Processes a new exception in a FFDC specific way.
	 *
	 * @param th - the unhandled exception that is being probed
	 * @param sourceId - string to identify the call from the problem point
	 * @param probeId - string to identify probe of interest in the method 
	 * @param objectArray - array of objects
	 */
	public void processException(Throwable th, String sourceId, 
			String probeId, Object[] objectArray);

	/**
	 * Processes a new exception in a FFDC specific way.
	 *
	 * @param th - the unhandled exception that is being probed
	 * @param sourceId - string to identify the call from the problem point
	 * @param probeId - string to identify probe of interest in the method 
	 * @param callerThis - Object of caller this
	 * @param objectArray - array of objects
	 */
	public void processException(Throwable th, String sourceId, 
			String probeId, Object callerThis, Object[] objectArray);
}
