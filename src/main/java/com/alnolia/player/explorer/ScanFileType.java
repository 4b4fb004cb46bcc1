/*
 * Sorts file names into picture, video, audio or other by matching the text after the last dot
 * against three fixed extension lists. No extension appears in more than one list, so the order of
 * the checks does not change the result. A name with no matching extension, or with no dot at all,
 * falls back to TYPE_OF_OTHER.
 */
package com.alnolia.player.explorer;

import android.annotation.SuppressLint;

public class ScanFileType {

	public enum FileTypeCategory {
		TYPE_OF_PICTURE, TYPE_OF_VIDEO, TYPE_OF_AUDIO, TYPE_OF_OTHER
	}

	private static final String[] PICTURE_EXTENSIONS = new String[] { "jpg",
			"png", "bmp", "jpeg", "icon", "jpe", "gif", "jpeg2000" };

	private static final String[] VIDEO_EXTENSIONS = new String[] { "wmv",
			"mp4", "mov", "xv", "asf", "asx", "rm", "rmvb", "mpg", "mpeg",
			"mpe", "3gp", "m4v", "avi", "mkv", "flv", "f4v", "vob", "ts" };

	private static final String[] AUDIO_EXTENSIONS = new String[] { "mp3",
			"flac", "m4a", "wav", "wma", "midi", "cda", "mp3pro", "sacd",
			"vqf", "ra", "rmx", "voc", "au", "aif", "snd", "aac", "ape", "amr" };

	// Classifies a file name by its extension, case-insensitively.
	@SuppressLint("DefaultLocale")
	public static FileTypeCategory getFileType(String name) {
		// Only the last dot counts: "clip.tar.mp4" yields "mp4" and is a video, while "file."
		// yields an empty extension and ends up as other.
		int dot = name.lastIndexOf(".");
		if (dot != -1) {
			String ext = name.substring(dot + 1);
			for (int i = 0; i < PICTURE_EXTENSIONS.length; i++) {
				if (PICTURE_EXTENSIONS[i].equalsIgnoreCase(ext)) {
					return FileTypeCategory.TYPE_OF_PICTURE;
				}
			}

			for (int i = 0; i < VIDEO_EXTENSIONS.length; i++) {
				if (VIDEO_EXTENSIONS[i].equalsIgnoreCase(ext)) {
					return FileTypeCategory.TYPE_OF_VIDEO;
				}
			}

			for (int i = 0; i < AUDIO_EXTENSIONS.length; i++) {
				if (AUDIO_EXTENSIONS[i].equalsIgnoreCase(ext)) {
					return FileTypeCategory.TYPE_OF_AUDIO;
				}
			}
		}
		return FileTypeCategory.TYPE_OF_OTHER;
	}

}
