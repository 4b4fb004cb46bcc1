/*
 * Carries a parsed subtitle track, or null when reading or downloading failed, tagged with the
 * request id the loader was given.
 */
package com.alnolia.player.event;

import com.alnolia.player.subtitle.SubtitleTrack;

public class LocalSubtitleEvent {

	public final long requestId;
	public final SubtitleTrack track;

	public LocalSubtitleEvent(long requestId, SubtitleTrack track) {
		this.requestId = requestId;
		this.track = track;
	}
}
