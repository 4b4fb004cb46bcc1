/*
 * Recognises SMB paths and rewrites them into the form the SMB client library reads.
 */
package com.alnolia.player.util;

import android.net.Uri;

public class SmbPathUtil {

	public static boolean isSmbPath(String path) {
		// Compares only the first six characters and ignores case.
		return path.regionMatches(true, 0, "smb://", 0, 6);
	}

	/** jcifs reads a lower-case scheme and no %-escapes. */
	public static String toSmbUrl(String path) {
		// Assumes isSmbPath is true: it drops the first six characters whatever their case, writes
		// the scheme in lower case, and decodes percent escapes in the rest.
		return "smb://" + Uri.decode(path.substring(6));
	}
}
