package com.ibm.wbe.utils;

import java.util.Base64;

/**
 * Base64 text form of binary values such as encrypted property values.
 */
public class Base64Utils {

	/**
	 * Encodes the bytes as Base64 text without line breaks.
	 */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes Base64 text. Line breaks and other characters outside the Base64 alphabet are
	 * skipped.
	 */
	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
