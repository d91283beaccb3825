package com.ibm.wbe.utils;

/**
 * File path helpers for paths read from the properties file.
 */
public class FileUtils {

	/**
	 * Makes a path from the properties file absolute. Both '/' and '\' in path are taken as
	 * separators and written as separator. A path that is already absolute (leading separator or
	 * a drive letter such as "C:") is returned with its separators converted; any other is
	 * appended to baseDir. For example ("/opt/wbe", "work\rules\src", "/") gives
	 * "/opt/wbe/work/rules/src".
	 */
	public static String getAbsolutePath(String baseDir, String path, String separator) {
		String p = path.replace("\\", separator).replace("/", separator);
		if (p.startsWith(separator) || (p.length() > 1 && p.charAt(1) == ':' && Character.isLetter(p.charAt(0)))) {
			return p;
		}
		if (baseDir == null || baseDir.length() == 0) {
			return p;
		}
		if (baseDir.endsWith(separator) || baseDir.endsWith("/") || baseDir.endsWith("\\")) {
			return baseDir + p;
		}
		return baseDir + separator + p;
	}
}
