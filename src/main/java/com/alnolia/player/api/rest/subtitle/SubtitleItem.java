/*
 * JSON-mapped entry that holds a subtitle's download URL and display name, filled from the keys of
 * the same names.
 */
package com.alnolia.player.api.rest.subtitle;

import com.plugin.internet.core.json.JsonField;

/** One entry of QuerySimilarSubtitleResponse.sublist. */
public class SubtitleItem {

	@JsonField(value = "url")
	public String url;
	@JsonField(value = "name")
	public String name;

}
