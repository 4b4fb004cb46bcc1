package com.alnolia.media;

/**
 * Stand-in for the built-in native player engine: android.media.MediaPlayer plus the engine's
 * track switch. OnTimedTextListener is the one it inherits.
 */
public class MediaPlayer extends android.media.MediaPlayer {

	/** Type 2 is a subtitle track; index counts the subtitle tracks, -1 turns subtitles off. */
	public void selectTrack(int type, int index) {
		TrackInfo[] tracks = getTrackInfo();
		for (int i = 0, n = 0; type == 2 && i < tracks.length; i++) {
			int t = tracks[i].getTrackType();
			if (t != TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT && t != TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) continue;
			if (index == -1) {
				try {
					deselectTrack(i);
				} catch (RuntimeException e) {
					// the track was not selected
				}
			} else if (n++ == index) {
				selectTrack(i);
			}
		}
	}
}
