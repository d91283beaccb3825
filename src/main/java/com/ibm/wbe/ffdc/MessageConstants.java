package com.ibm.wbe.ffdc;

/**
 * Message keys used by FFDC.
 */
public class MessageConstants {

	/**
	 * Identify the FFDC Bundles
	 */
	public static final String BUNDLES_CLASS_NAME = "com.ibm.wbe.ffdc.messages";


	/**
	 * Constant names carry a trailing letter that the message key values do not.
	 */
	public static final String BEER1851E = "BEER1851";

	public static final String BEER1852I = "BEER1852";
	
	public static final String BEER1853I = "BEER1853";
	

}
