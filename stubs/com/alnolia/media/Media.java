package com.alnolia.media;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;

/** Stand-in for the built-in native player engine's media probe, through MediaMetadataRetriever. */
public class Media {

	/** Length in ms, 0 when it can't be read. */
	public static int getDuration(Uri uri) {
		try (MediaMetadataRetriever r = new MediaMetadataRetriever()) {
			r.setDataSource(uri.toString(), new HashMap<String, String>());
			return Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			return 0;
		}
	}

	/** A file whose length the probe reads is media. */
	public static boolean isMediaFile(Uri uri) {
		return getDuration(uri) > 0;
	}
}
