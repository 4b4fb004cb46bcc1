/*
 * Holds the parsed search result: the JSON array "sublist" mapped to SubtitleItem objects.
 */
package com.alnolia.player.api.rest.subtitle;

import com.plugin.internet.core.ResponseBase;
import com.plugin.internet.core.json.JsonField;

import java.util.List;

public class QuerySimilarSubtitleResponse extends ResponseBase {

	@JsonField(value = "sublist")
	public List<SubtitleItem> sublist;
	
}
