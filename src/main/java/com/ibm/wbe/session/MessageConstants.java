package com.ibm.wbe.session;

/**
 * MessageConstants holds the message keys of the session package.
 * 
 */
public class MessageConstants {
	/** BUNDLES_CLASS_NAME */
	public static final String BUNDLES_CLASS_NAME = "com.ibm.wbe.session.messages";
	/** BEER3801E */
	public static final String BEER3801E = "BEER3801";
	/** BEER3802E */
	public static final String BEER3802E = "BEER3802";
	/** BEER3803E */
	public static final String BEER3803E = "BEER3803";
	/** BEER3804E */
	public static final String BEER3804E = "BEER3804";
	/** BEER3805E */
	public static final String BEER3805E = "BEER3805";
	/** BEER3806E */
	public static final String BEER3806E = "BEER3806";
	/** BEER3807E */
	public static final String BEER3807E = "BEER3807";
}
