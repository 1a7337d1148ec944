/*
 * Joins file system or asset path parts.
 */
package hu.jalmetra.EContentViewer.Util;

import java.io.File;

public class Path {

	/** Joins two path parts with one separator; the second may start with "/" or be a zip entry name. */
	public static String combine(String path1, String path2) {
		// An empty or null part returns the other part unchanged.
		if (path1 == null || path1.length() == 0)
			return path2;
		if (path2 == null || path2.length() == 0)
			return path1;
		// Removes every leading slash: "a" and "//b" give "a/b" with File.separator.
		while (path2.startsWith("/") || path2.startsWith(File.separator))
			path2 = path2.substring(1);
		if (path1.endsWith("/") || path1.endsWith(File.separator))
			return path1 + path2;
		return path1 + File.separator + path2;
	}
}
