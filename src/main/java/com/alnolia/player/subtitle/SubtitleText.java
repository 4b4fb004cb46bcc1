/*
 * One subtitle cue, timed in milliseconds; SubtitleTrack.getSubtitle shows it from start inclusive
 * up to end exclusive.
 */
package com.alnolia.player.subtitle;

public class SubtitleText {

	/** lines joined with "<br/>" */
	public final String text;
	public final long start;
	public final long end;

	public SubtitleText(String text, long start, long end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}
}
