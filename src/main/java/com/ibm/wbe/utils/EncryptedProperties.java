package com.ibm.wbe.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Properties whose values may be stored encrypted as "[encrypt]..." or "[encryptfips1]...".
 * load decrypts such values through PropertyHelper; unencryptedLoad keeps every value as written.
 */
public class EncryptedProperties extends Properties {
	private static final long serialVersionUID = 1L;

	/**
	 * A commented-out entry: '#' or '!' directly followed by a key and then '=' or ':'.
	 */
	private static final Pattern COMMENTED_ENTRY = Pattern.compile("(?m)^([ \\t\\f]*)([#!])(?=[^\\s=:#!][^\\s=:]*[ \\t\\f]*[=:])");

	/**
	 * Reads the properties (ISO 8859-1, as Properties.load does) and decrypts every value that
	 * carries an encryption prefix.
	 */
	public synchronized void load(InputStream in) throws IOException {
		super.load(in);
		for (String name : stringPropertyNames()) {
			String value = getProperty(name);
			String plain = PropertyHelper.decryptValue(value);
			if (plain != value && plain != null) {
				setProperty(name, plain);
			}
		}
	}

	/**
	 * Reads the properties without decrypting anything. Commented-out entries such as
	 * "#key=value" are kept too, under the key "#key", so callers can tell them apart.
	 */
	public synchronized void unencryptedLoad(InputStream in) throws IOException {
		String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		// An escaped leading '#' or '!' makes Properties read the line as an entry whose key
		// starts with that character.
		Matcher matcher = COMMENTED_ENTRY.matcher(text);
		super.load(new StringReader(matcher.replaceAll("$1\\\\$2")));
	}
}
