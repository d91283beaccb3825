package com.ibm.wbe.utils;

import java.text.SimpleDateFormat;

/**
 * Hands out date formats by pattern. SimpleDateFormat is not thread safe and callers change the
 * calendar and time zone of the format they get, so every call returns a new instance.
 */
public class SimpleDateFormatMap {

	/**
	 * @return a new SimpleDateFormat for the pattern in the default locale and time zone
	 */
	public static SimpleDateFormat getEntry(String pattern) {
		return new SimpleDateFormat(pattern);
	}
}
