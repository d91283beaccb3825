/*
 * Holds the message keys as string constants, along with the name of the resource bundle that
 * resolves them. BUNDLES_CLASS_NAME is passed to Logger.getLogger by PropertyHelper, ResBundle and
 * RingList. The other constants are passed as message keys to Log.severe and Log.format; for
 * example, ResBundle logs BEER4605E with the missing key as its argument when a lookup fails. The
 * letter at the end of each constant name marks its group (I, E or W) but is not part of the key
 * string.
 */
package com.ibm.wbe.utils;

/**
 * MessageConstants - Tracker for message IDs found in the 
 * messages.properties file. Indicate 'what' all this
 * bundle represents
 * 
 * 
 */
public class MessageConstants {

	/**
	 * Used as the resourceBundleName of java.util.logging loggers, so a logged key is resolved
	 * against this bundle; Logger.getLogger throws IllegalArgumentException if a logger of the
	 * same name already has a different bundle.
	 */
	final public static String BUNDLES_CLASS_NAME = "com.ibm.wbe.utils.messages"; //$NON-NLS-1$

	/*
	 * 1 2 3 Debug messages
	 */
	final public static String BEER4601I = "BEER_STARTING_TIME_MONITOR";

	/**
	 * The two debug keys are descriptive strings rather than the "BEER46nn" form used by every
	 * other constant here, so their bundle entries sit under these strings.
	 */
	final public static String BEER4602I = "BEER_STOPPING_TIME_MONITOR";

	/*
	 * 4 5 6 Error and exception messages
	 */
	final public static String BEER4605E = "BEER4605";

	final public static String BEER4606E = "BEER4606";

	final public static String BEER4607E = "BEER4607";

	final public static String BEER4608E = "BEER4608";

	final public static String BEER4609E = "BEER4609";

	final public static String BEER4610E = "BEER4610";

	final public static String BEER4611E = "BEER4611";

	final public static String BEER4612E = "BEER4612";

	final public static String BEER4613E = "BEER4613";

	final public static String BEER4614E = "BEER4614";

	final public static String BEER4615E = "BEER4615";

	final public static String BEER4616E = "BEER4616";

	final public static String BEER4617E = "BEER4617";

	final public static String BEER4618E = "BEER4618";

	final public static String BEER4619E = "BEER4619";

	final public static String BEER4620E = "BEER4620";

	final public static String BEER4621E = "BEER4621";

	/**
	 * Logged by the ResBundle static initializer, with the MissingResourceException as argument,
	 * when its bundle cannot be loaded; ResBundle's lookups then fall back to returning the key or
	 * the given default.
	 */
	final public static String BEER4623E = "BEER4623";

	final public static String BEER4624E = "BEER4624";

	final public static String BEER4625E = "BEER4625";

	final public static String BEER4626E = "BEER4626";

	final public static String BEER4627E = "BEER4627";

	final public static String BEER4628E = "BEER4628";

	final public static String BEER4629E = "BEER4629";

	final public static String BEER4630E = "BEER4630";

	final public static String BEER4631E = "BEER4631";

	final public static String BEER4632E = "BEER4632";

	final public static String BEER4633E = "BEER4633";

	final public static String BEER4634E = "BEER4634";

	/**
	 * Logged by PropertyHelper, with the UnsupportedEncodingException as argument, when UTF-8
	 * conversion fails; the encrypt or decrypt call then returns null.
	 */
	final public static String BEER4635E = "BEER4635";

	final public static String BEER4636E = "BEER4636";

	final public static String BEER4637E = "BEER4637";

	final public static String BEER4638E = "BEER4638";

	final public static String BEER4639E = "BEER4639";

	final public static String BEER4640E = "BEER4640";

	final public static String BEER4641E = "BEER4641";

	/**
	 * Message of the NoSuchElementException thrown by the RingList iterator when no element lies
	 * in the requested direction.
	 */
	final public static String BEER4642E = "BEER4642";

	final public static String BEER4643E = "BEER4643";

	final public static String BEER4644E = "BEER4644";

	final public static String BEER4645E = "BEER4645";

	final public static String BEER4646E = "BEER4646";

	final public static String BEER4647E = "BEER4647";

	final public static String BEER4648E = "BEER4648";

	final public static String BEER4649E = "BEER4649";

	final public static String BEER4650E = "BEER4650";

	/**
	 * Formatted with the operation name, such as "add" or "remove", as the message of each
	 * UnsupportedOperationException that RingList throws.
	 */
	final public static String BEER4651E = "BEER4651";

	final public static String BEER4652E = "BEER4652";

	final public static String BEER4653E = "BEER4653";

	final public static String BEER4654E = "BEER4654";

	final public static String BEER4655E = "BEER4655";

	final public static String BEER4656E = "BEER4656";

	final public static String BEER4657E = "BEER4657";

	final public static String BEER4658E = "BEER4658";

	final public static String BEER4659E = "BEER4659";

	final public static String BEER4660E = "BEER4660";

	final public static String BEER4661E = "BEER4661";

	final public static String BEER4662E = "BEER4662";

	/**
	 * Message of the ConcurrentModificationException a RingList iterator throws when the end it
	 * moves toward has changed since the iterator was created.
	 */
	final public static String BEER4664E = "BEER4664";

	final public static String BEER4665E = "BEER4665";

	final public static String BEER4666E = "BEER4666";

	final public static String BEER4667E = "BEER4667";

	/*
	 * 6 7 8 Information messages
	 */
	final public static String BEER4668I = "BEER4668";

	final public static String BEER4669I = "BEER4669";

	final public static String BEER4670I = "BEER4670";

	final public static String BEER4671I = "BEER4671";

	final public static String BEER4672I = "BEER4672";

	final public static String BEER4673I = "BEER4673";

	final public static String BEER4674I = "BEER4674";

	final public static String BEER4675I = "BEER4675";

	final public static String BEER4676I = "BEER4676";

	final public static String BEER4677I = "BEER4677";

	final public static String BEER4678I = "BEER4678";

	final public static String BEER4679I = "BEER4679";

	final public static String BEER4680I = "BEER4680";

	final public static String BEER4681I = "BEER4681";

	/*
	 * 8 9 10 Warning messages
	 */

	final public static String BEER4682W = "BEER4682";

	final public static String BEER4683W = "BEER4683";

	final public static String BEER4684W = "BEER4684";

	/*
	 * 10 11 12 Severe messages
	 */

	final public static String BEER4685E = "BEER4685";

	final public static String BEER4686E = "BEER4686";
	
	final public static String BEER4687E = "BEER4687";

}
