package com.ibm.wbe.utils;

/**
 * Message numbers carried in message texts. A message text starts with its message ID, an optional
 * letter prefix followed by the number, for example "1000: session expired" or
 * "BEER1001E object locked". Callers act on 1000 (authentication needed again) and 1001 (object
 * locked).
 */
public class ErrorCodes {

	/**
	 * @return the number of the message ID at the start of msgString, or -1 if there is none
	 */
	public static int parseMsgString(String msgString) {
		if (msgString == null) {
			return -1;
		}
		String s = msgString.trim();
		int i = 0;
		while (i < s.length() && Character.isLetter(s.charAt(i))) {
			i++;
		}
		int start = i;
		while (i < s.length() && i - start < 9 && Character.isDigit(s.charAt(i))) {
			i++;
		}
		if (i == start) {
			return -1;
		}
		return Integer.parseInt(s.substring(start, i));
	}
}
