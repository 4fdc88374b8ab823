package com.evdabex.ecgmonitor.ac;

/**
 * File names of one recording: the plain samples (.ecg) and the enhanced-filter samples (.ead)
 * share the path without its extension.
 */
public class EcgMonitorUtil {

	public static String getFileName(String path) {
		return basePath(path) + ".ecg";
	}

	public static String getEnhancedFileName(String path) {
		return basePath(path) + ".ead";
	}

	private static String basePath(String path) {
		int dot = path.lastIndexOf('.');
		// Only a dot after the last slash counts as an extension. "a.b/c" stays as it is, and
		// "x/c.ecg" becomes "x/c".
		return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
	}
}
