package com.plugin.common.utils.files;

/** Stand-in for the utility library's file-name helper. */
public class FileNameUtil {

	/** The part after the last '/'. */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
