/*
 * Carries the similar-subtitle results; GetSubtitleModel posts an empty list, never null, when its
 * query fails.
 */
package com.alnolia.player.event;

import com.alnolia.player.api.rest.subtitle.SubtitleItem;

import java.util.List;

public class SimilarSubtitleEvent {

	public final List<SubtitleItem> subtitles;

	public SimilarSubtitleEvent(List<SubtitleItem> subtitles) {
		this.subtitles = subtitles;
	}
}
