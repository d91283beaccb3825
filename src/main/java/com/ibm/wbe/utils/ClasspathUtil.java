package com.ibm.wbe.utils;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Builds class paths from lists of jar names.
 */
public class ClasspathUtil {

	/**
	 * Turns a delimited list of entries into a class path. Each relative entry is placed under
	 * baseDir, absolute entries are kept, and the entries are joined with the platform's path
	 * separator. For example ("/opt/wbe/runtime", "wbecore.jar,wbemodel.jar", ",") gives
	 * "/opt/wbe/runtime/wbecore.jar:/opt/wbe/runtime/wbemodel.jar" on Unix.
	 */
	public static String makeClassPath(String baseDir, String entries, String delimiter) {
		StringBuilder cp = new StringBuilder();
		StringTokenizer st = new StringTokenizer(entries, delimiter);
		while (st.hasMoreTokens()) {
			String entry = st.nextToken().trim();
			if (entry.length() == 0) {
				continue;
			}
			File file = new File(entry);
			if (!file.isAbsolute()) {
				file = new File(baseDir, entry);
			}
			if (cp.length() > 0) {
				cp.append(File.pathSeparator);
			}
			cp.append(file.getPath());
		}
		return cp.toString();
	}
}
