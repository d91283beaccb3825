/*
 * Gathers the string keys used with one message bundle, whose base name is held in
 * BUNDLES_CLASS_NAME. Every key is PREFIX joined to a suffix. The keys come in two shapes: a
 * descriptive suffix that starts with an underscore, and a four-digit suffix matching the digits
 * in the constant's name. The trailing letter of each constant name (I, E or W) is never carried
 * into its value. The class has no methods and no state beyond these constants.
 */
package com.ibm.wbe.db;

public class MessageConstants {

	/**
	 * Shares the com.ibm.wbe.db package path with this class and adds a final messages segment. As
	 * a static final String with a constant initializer, its text is copied into every class that
	 * reads it at compile time, so editing it means recompiling those callers as well.
	 */
	public static final String BUNDLES_CLASS_NAME = "com.ibm.wbe.db.messages";

	/**
	 * Root of every key below. Each initializer joins it with a literal, so each key is itself a
	 * compile-time constant; changing this value alters all keys at once, but only takes effect in
	 * other classes once they are recompiled.
	 */
	public static final String PREFIX = "BEER";
	/**
	 * Descriptive keys start here: the constant name carries a number but the value does not, so
	 * this one resolves to BEER_DEFAULT_ASSET_DB_CLASS_NAME, not BEER0803.
	 */
	public static final String BEER0803I = PREFIX + "_DEFAULT_ASSET_DB_CLASS_NAME";
	public static final String BEER0804I = PREFIX + "_DEFAULT_ASSET_DB_HOST_NAME";
	public static final String BEER0805I = PREFIX + "_DEFAULT_ASSET_DB_INSTANCE";
	public static final String BEER0806I = PREFIX + "_DEFAULT_ASSET_DB_PORT";
	public static final String BEER0807I = PREFIX + "_DEFAULT_ASSET_DB_PORT_DRIVER";
	public static final String BEER0808I = PREFIX + "_DEFAULT_ASSET_DB_USER";
	/**
	 * The suffix letter differs from the group above, yet the value follows the same rule: PREFIX
	 * plus the text, giving BEER_INVALID_SESSION_CONTEXT_ERROR.
	 */
	public static final String BEER0810E = PREFIX + "_INVALID_SESSION_CONTEXT_ERROR";
	public static final String BEER0811E = PREFIX + "_DB_NOT_CONNECTED_ERROR";
	public static final String BEER0813E = PREFIX + "_OBJECT_EXISTS_ERROR";
	/**
	 * The INSTANCE group mirrors the DEFAULT group with INSTANCE in place of DEFAULT, but has four
	 * keys, one fewer, with no PORT_DRIVER counterpart.
	 */
	public static final String BEER0814I = PREFIX + "_INSTANCE_ASSET_DB_HOST_NAME";
	public static final String BEER0815I = PREFIX + "_INSTANCE_ASSET_DB_INSTANCE";
	public static final String BEER0816I = PREFIX + "_INSTANCE_ASSET_DB_PORT";
	public static final String BEER0817I = PREFIX + "_INSTANCE_ASSET_DB_USER";
	
	/**
	 * An I-suffixed name whose value ends in FAIL rather than ERROR; the value,
	 * BEER_RETRIEVE_LATEST_VERSION_FAIL, is what the program carries at run time, so renaming the
	 * constant alone leaves it unchanged.
	 */
	public static final String BEER0819I = PREFIX + "_RETRIEVE_LATEST_VERSION_FAIL";
	public static final String BEER0820E = PREFIX + "_RETRIEVE_ASSET_VERSION_ERROR";
	public static final String BEER0822E = PREFIX + "_REQUEST_LABEL_NULL_ERROR";
	public static final String BEER0823E = PREFIX + "_LABEL_DB_TRANSACTION_ERROR";
	public static final String BEER0826E = PREFIX + "_LABEL_ALREADY_ASSIGNED_ERROR";
	public static final String BEER0827E = PREFIX + "_LABEL_ASSIGNMENT_ERROR";
	public static final String BEER0828E = PREFIX + "_CHECKPOINT_ASSET_LOAD_NULL_ERROR";

	/**
	 * BEER0829E holds BEER_OBJECT_NOT_IN_DB_ERROR; two constants sharing a suffix text would hold
	 * equal strings, and every value in this class is distinct.
	 */
	public static final String BEER0829E = PREFIX + "_OBJECT_NOT_IN_DB_ERROR";
	public static final String BEER0830E = PREFIX + "_OBJECT_LOCKED_ERROR";
	public static final String BEER0831E = PREFIX + "_ASSET_LOCK_ERROR";
	public static final String BEER0832E = PREFIX + "_ASSET_DB_CONN_CLOSE_ERROR";
	public static final String BEER0833E = PREFIX + "_DB_ASSET_LOCK_ERROR";

	
	/**
	 * The number in the constant name plays no part in the value; BEER0834E and BEER0833E differ
	 * only by their suffix texts, DB_ASSET_COMMIT_ERROR and DB_ASSET_LOCK_ERROR.
	 */
	public static final String BEER0834E = PREFIX + "_DB_ASSET_COMMIT_ERROR";
	public static final String BEER0835E = PREFIX + "_RETRIEVE_ASSET_LOCK_HOLDER_ERROR";
	public static final String BEER0836E = PREFIX + "_ASSET_ALREADY_LOCKED_ERROR";
	public static final String BEER0837E = PREFIX + "_UPDATE_NON_EXISTENT_ASSET_ERROR";
	public static final String BEER0838E = PREFIX + "_DB_INCONSISTENT_ERROR";
	
	public static final String BEER0839E = PREFIX + "_USER_NOT_LOCK_HOLDER_ERROR";
	/**
	 * The only descriptive key ending in W; its value, BEER_OBJECT_CANNOT_BE_MODIFIED, carries no
	 * ERROR or FAIL ending.
	 */
	public static final String BEER0840W = PREFIX + "_OBJECT_CANNOT_BE_MODIFIED";

	public static final String BEER0841E = PREFIX + "_ASSET_UPDATE_ERROR";

	/**
	 * Last key in the descriptive shape; from here on each suffix is the four digits of the
	 * constant name.
	 */
	public static final String BEER0842E = PREFIX + "_ASSET_MAP_KEY_NULL_ERROR";
	
	/**
	 * Numeric keys: the value is PREFIX followed directly by the digits with no separator, so
	 * BEER0850E holds BEER0850, eight characters long.
	 */
	public static final String BEER0850E = PREFIX + "0850";
	public static final String BEER0851E = PREFIX + "0851";
	public static final String BEER0852E = PREFIX + "0852";
	public static final String BEER0853E = PREFIX + "0853";
	public static final String BEER0854E = PREFIX + "0854";
	public static final String BEER0855E = PREFIX + "0855";
	public static final String BEER0856E = PREFIX + "0856";
	public static final String BEER0857E = PREFIX + "0857";
	public static final String BEER0858E = PREFIX + "0858";
	public static final String BEER0859E = PREFIX + "0859";
	
	/**
	 * Because each value is a constant expression it is interned, so BEER0860E == "BEER0860" is
	 * true in Java; strings built at run time are not interned and must be compared with equals.
	 */
	public static final String BEER0860E = PREFIX + "0860";
	public static final String BEER0861E = PREFIX + "0861";
	public static final String BEER0862E = PREFIX + "0862";
	public static final String BEER0863E = PREFIX + "0863";
	public static final String BEER0864E = PREFIX + "0864";
	public static final String BEER0865E = PREFIX + "0865";
	public static final String BEER0866E = PREFIX + "0866";
	public static final String BEER0867E = PREFIX + "0867";
	public static final String BEER0868E = PREFIX + "0868";
	public static final String BEER0869E = PREFIX + "0869";

	/**
	 * Values keep a fixed width, four digits after PREFIX and zero-padded below 1000, so BEER0870E
	 * holds BEER0870 and sorting the numeric values as text matches their numeric order.
	 */
	public static final String BEER0870E = PREFIX + "0870";
	public static final String BEER0871E = PREFIX + "0871";
	public static final String BEER0872E = PREFIX + "0872";
	public static final String BEER0873E = PREFIX + "0873";
	public static final String BEER0874E = PREFIX + "0874";
	public static final String BEER0875E = PREFIX + "0875";
	
	/**
	 * Usable as case labels in a switch over a String, since each is a constant variable; two
	 * labels with equal values would not compile, which the distinct digits prevent.
	 */
	public static final String BEER0876E = PREFIX + "0876";
	public static final String BEER0877E = PREFIX + "0877";
	public static final String BEER0878E = PREFIX + "0878";
	public static final String BEER0879E = PREFIX + "0879";
	public static final String BEER0880E = PREFIX + "0880";
	
	public static final String BEER0881E = PREFIX + "0881";
	public static final String BEER0882E = PREFIX + "0882";
	public static final String BEER0883E = PREFIX + "0883";
	public static final String BEER0884E = PREFIX + "0884";
	public static final String BEER0885E = PREFIX + "0885";
	
	public static final String BEER0886E = PREFIX + "0886";
	public static final String BEER0887E = PREFIX + "0887";
	public static final String BEER0888E = PREFIX + "0888";
	
	public static final String BEER0889E = PREFIX + "0889";
	
	public static final String BEER0890E = PREFIX + "0890";
	public static final String BEER0891E = PREFIX + "0891";
	public static final String BEER0892E = PREFIX + "0892";
	public static final String BEER0893E = PREFIX + "0893";
	public static final String BEER0894E = PREFIX + "0894";
	public static final String BEER0895E = PREFIX + "0895";
	public static final String BEER0896E = PREFIX + "0896";
	public static final String BEER0897E = PREFIX + "0897";
	public static final String BEER0898E = PREFIX + "0898";
	/**
	 * I-suffixed key inside an E run: the letter changes only the Java name, and the value is
	 * still BEER0899.
	 */
	public static final String BEER0899I = PREFIX + "0899";

	/**
	 * Digits cross from the 08xx to the 09xx range here; zero padding keeps each suffix at four
	 * characters, with BEER0900E holding BEER0900.
	 */
	public static final String BEER0900E = PREFIX + "0900";
	public static final String BEER0901E = PREFIX + "0901";
	public static final String BEER0902E = PREFIX + "0902";
	
	public static final String BEER0903E = PREFIX + "0903";
	
	public static final String BEER0904E = PREFIX + "0904";
	public static final String BEER0905E = PREFIX + "0905";
	public static final String BEER0906E = PREFIX + "0906";
	
	public static final String BEER0907E = PREFIX + "0907";
	public static final String BEER0908E = PREFIX + "0908";
	public static final String BEER0909E = PREFIX + "0909";
	
	public static final String BEER0910E = PREFIX + "0910";	
	public static final String BEER0911E = PREFIX + "0911";
	public static final String BEER0912E = PREFIX + "0912";
	public static final String BEER0913E = PREFIX + "0913";
	public static final String BEER0914E = PREFIX + "0914";
	public static final String BEER0915E = PREFIX + "0915";
	public static final String BEER0916E = PREFIX + "0916";
	public static final String BEER0917E = PREFIX + "0917";
	public static final String BEER0918E = PREFIX + "0918";
	public static final String BEER0919E = PREFIX + "0919";

	public static final String BEER0920E = PREFIX + "0920";
	public static final String BEER0921E = PREFIX + "0921";

	public static final String BEER0922E = PREFIX + "0922";
	public static final String BEER0923E = PREFIX + "0923";
	
	public static final String BEER0924E = PREFIX + "0924";
	public static final String BEER0925E = PREFIX + "0925";
	public static final String BEER0926E = PREFIX + "0926";
	
	/**
	 * W-suffixed numeric key between E keys; its value BEER0927 follows the digit rule and carries
	 * no W.
	 */
	public static final String BEER0927W = PREFIX + "0927";
	
	public static final String BEER0928E = PREFIX + "0928";
	public static final String BEER0929E = PREFIX + "0929";
	public static final String BEER0930E = PREFIX + "0930";
	public static final String BEER0931E = PREFIX + "0931";
	public static final String BEER0932E = PREFIX + "0932";
	public static final String BEER0933E = PREFIX + "0933";
	public static final String BEER0934E = PREFIX + "0934";
	public static final String BEER0935E = PREFIX + "0935";
	public static final String BEER0936E = PREFIX + "0936";
	public static final String BEER0937E = PREFIX + "0937";
	public static final String BEER0938E = PREFIX + "0938";
	public static final String BEER0939E = PREFIX + "0939";
	
	public static final String BEER0940E = PREFIX + "0940";
	public static final String BEER0941E = PREFIX + "0941";
	public static final String BEER0942E = PREFIX + "0942";
	public static final String BEER0943E = PREFIX + "0943";
	public static final String BEER0944E = PREFIX + "0944";
	public static final String BEER0945E = PREFIX + "0945";
	public static final String BEER0946E = PREFIX + "0946";
	public static final String BEER0947E = PREFIX + "0947";
	public static final String BEER0948E = PREFIX + "0948";
	public static final String BEER0949E = PREFIX + "0949";

	public static final String BEER0950E = PREFIX + "0950";
	
	public static final String BEER0951I = PREFIX + "0951";
	public static final String BEER0952I = PREFIX + "0952";
	public static final String BEER0953I = PREFIX + "0953";
	public static final String BEER0954I = PREFIX + "0954";
	public static final String BEER0955I = PREFIX + "0955";
	public static final String BEER0956I = PREFIX + "0956";
	public static final String BEER0957I = PREFIX + "0957";
	public static final String BEER0958I = PREFIX + "0958";
	public static final String BEER0959I = PREFIX + "0959";
	public static final String BEER0960I = PREFIX + "0960";
	public static final String BEER0961I = PREFIX + "0961";
	public static final String BEER0962I = PREFIX + "0962";
	public static final String BEER0963I = PREFIX + "0963";
	public static final String BEER0964I = PREFIX + "0964";
	public static final String BEER0965I = PREFIX + "0965";
	public static final String BEER0966I = PREFIX + "0966";
	public static final String BEER0967I = PREFIX + "0967";
	public static final String BEER0968I = PREFIX + "0968";	
	public static final String BEER0969I = PREFIX + "0969";
	public static final String BEER0970I = PREFIX + "0970";
	public static final String BEER0971I = PREFIX + "0971";
	public static final String BEER0972I = PREFIX + "0972";
	public static final String BEER0973I = PREFIX + "0973";
	public static final String BEER0974I = PREFIX + "0974";
	public static final String BEER0975I = PREFIX + "0975";
	public static final String BEER0976I = PREFIX + "0976";
	public static final String BEER0977I = PREFIX + "0977";
	public static final String BEER0978I = PREFIX + "0978";
	public static final String BEER0979I = PREFIX + "0979";
	public static final String BEER0980I = PREFIX + "0980";
	public static final String BEER0981I = PREFIX + "0981";
	public static final String BEER0982I = PREFIX + "0982";
	public static final String BEER0983I = PREFIX + "0983";
	public static final String BEER0984I = PREFIX + "0984";	
	public static final String BEER0985I = PREFIX + "0985";
	public static final String BEER0986I = PREFIX + "0986";
	public static final String BEER0987I = PREFIX + "0987";
	public static final String BEER0988I = PREFIX + "0988";
	public static final String BEER0989I = PREFIX + "0989";
	public static final String BEER0990I = PREFIX + "0990";
	public static final String BEER0991I = PREFIX + "0991";
	public static final String BEER0992I = PREFIX + "0992";
	public static final String BEER0993I = PREFIX + "0993";
	public static final String BEER0994I = PREFIX + "0994";
	public static final String BEER0995I = PREFIX + "0995";
	public static final String BEER0996I = PREFIX + "0996";
	public static final String BEER0997I = PREFIX + "0997";
	public static final String BEER0998I = PREFIX + "0998";
	public static final String BEER0999I = PREFIX + "0999";
	/**
	 * First number without a leading zero; the value BEER1000 has the same eight-character length
	 * as BEER0999.
	 */
	public static final String BEER1000I = PREFIX + "1000";
	public static final String BEER1001I = PREFIX + "1001";
	public static final String BEER1002I = PREFIX + "1002";
	public static final String BEER1003I = PREFIX + "1003";
	public static final String BEER1004I = PREFIX + "1004";
	public static final String BEER1005I = PREFIX + "1005";	
	public static final String BEER1006I = PREFIX + "1006";
	public static final String BEER1007I = PREFIX + "1007";
	public static final String BEER1008I = PREFIX + "1008";
	public static final String BEER1009I = PREFIX + "1009";
	public static final String BEER1010I = PREFIX + "1010";
	public static final String BEER1011E = PREFIX + "1011";
	
	public static final String BEER1012E = PREFIX + "1012";
	public static final String BEER1013E = PREFIX + "1013";
	public static final String BEER1014E = PREFIX + "1014";
	public static final String BEER1015E = PREFIX + "1015";
	public static final String BEER1016I = PREFIX + "1016";
	
	public static final String BEER1017I = PREFIX + "1017";
	public static final String BEER1018E = PREFIX + "1018";
	
	public static final String BEER1019I = PREFIX + "1019";
	public static final String BEER1020I = PREFIX + "1020";
	public static final String BEER1021E = PREFIX + "1021";
	
	public static final String BEER1022I = PREFIX + "1022";
	public static final String BEER1023I = PREFIX + "1023";
	public static final String BEER1024I = PREFIX + "1024";
	public static final String BEER1025E = PREFIX + "1025";
	public static final String BEER1026E = PREFIX + "1026";
	public static final String BEER1027E = PREFIX + "1027";
	/**
	 * Highest key; its value BEER1028 is the largest number in this class, and a new numeric key
	 * after it keeps the four-digit form only up to 9999.
	 */
	public static final String BEER1028W = PREFIX + "1028";
}
