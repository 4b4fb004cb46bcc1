/*
 * Holds the video property reply; each field is filled from the JSON key of the same name.
 */
package com.alnolia.player.api.rest.subtitle;

import com.plugin.internet.core.ResponseBase;
import com.plugin.internet.core.json.JsonField;

public class QueryVideoPropertyResponse extends ResponseBase {

	@JsonField(value = "filesize")
	public long filesize;
	@JsonField(value = "cid")
	public String cid;
	@JsonField(value = "subtitle")
	public int subtitle;
	
}
