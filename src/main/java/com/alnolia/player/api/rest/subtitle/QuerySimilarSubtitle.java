/*
 * Builds a GET request that searches for subtitles by movie name and video length, parsed into
 * QuerySimilarSubtitleResponse. Callers set name and videolength, either directly or through the
 * two-argument constructor; getParams puts the URL from getMethodUrl under "method" with the verb
 * "GET".
 */
package com.alnolia.player.api.rest.subtitle;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnolia.player.api.beanrequest.PMRequestBase;
import com.alnolia.player.app.AppLogger;
import com.plugin.internet.core.NetWorkException;
import com.plugin.internet.core.RequestEntity;
import com.plugin.internet.core.annotation.RestRequest;

@RestRequest
public class QuerySimilarSubtitle extends PMRequestBase<QuerySimilarSubtitleResponse> {

	public QuerySimilarSubtitle(){}
	
	public QuerySimilarSubtitle(String name, long videolength) {
		this.name = name;
		this.videolength = videolength;
	}
	
	public String name;
	public long videolength;
	public String fileName;
	
	@Override
	public String getMethodUrl() {
		
		// TextUtils.isEmpty counts both null and "" as empty, so an unset name throws here, and
		// also from getParams, which calls this method.
		if (TextUtils.isEmpty(this.name)) {
			throw new RuntimeException("name is invalid.");
		} else {
			StringBuilder builder = new StringBuilder("http://subtitle.example:8000/search.json?mname=");
			// Example: name "a b" with videolength 120 gives "...?mname=a%20b&videolength=120".
			builder.append(Uri.encode(this.name));
			builder.append("&");
			builder.append("videolength=");
			builder.append(this.videolength);
			
			AppLogger.log("[[QuerySimilarSubtitle]] url = " + builder.toString());
			return builder.toString();
		}
	}

	@Override
	public Bundle getParams() {
		Bundle bundle = new Bundle();
		bundle.putString("method", getMethodUrl());
		bundle.putString("httpMethod", "GET");
		return bundle;
	}

	@Override
	public RequestEntity getRequestEntity() throws NetWorkException {
		return super.getRequestEntity();
	}
	
}
