/*
 * Carries one subtitle cue to display, with its text and time range.
 */
package com.alnolia.player.event;

import com.alnolia.player.subtitle.SubtitleText;

public class UpdateSubtitleEvent {

	public final SubtitleText subtitle;

	public UpdateSubtitleEvent(SubtitleText subtitle) {
		this.subtitle = subtitle;
	}
}
