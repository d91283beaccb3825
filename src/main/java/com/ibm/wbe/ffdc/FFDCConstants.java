/*
 * Names of system properties for the JSE FFDC engine; JSE_ACTIVE matches the property FFDC checks
 * at startup.
 */
package com.ibm.wbe.ffdc;

public class FFDCConstants {

	public static final String JSE_ACTIVE = "com.ibm.wbe.ffdc.jse.active";
	public static final String JSE_OUTPUT_DIR = "com.ibm.wbe.ffdc.jse.output.dir";
	public static final String JSE_POLICY = "com.ibm.wbe.ffdc.jse.policy";

}
