/*
 * Turns a path into something the player can open: any string containing a scheme separator passes
 * through, and anything else gets the file scheme prefixed.
 */
package com.alnolia.player.util;

public class PathUtil {

	/** A URL stays as it is; a local path becomes a file:// URL. */
	public static String toPlayablePath(String path) {
		return path.contains("://") ? path : "file://" + path;
	}
}
