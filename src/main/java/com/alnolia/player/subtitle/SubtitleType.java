/*
 * Kinds of subtitle source; reordering them changes the ordinals that Subtitle stores.
 */
package com.alnolia.player.subtitle;

/** The ordinals are stored in Subtitle.type. */
public enum SubtitleType {
	NONE, INNER, LOCAL, ONLINE
}
