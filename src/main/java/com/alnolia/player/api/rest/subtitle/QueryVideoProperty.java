/*
 * Builds a GET request that looks up a video's properties by its cid and size, parsed into
 * QueryVideoPropertyResponse. Callers set cid and videoLength, either directly or through the
 * two-argument constructor; getParams puts the URL from getMethodUrl under "method" with the verb
 * "GET".
 */
package com.alnolia.player.api.rest.subtitle;

import android.os.Bundle;
import android.text.TextUtils;

import com.alnolia.player.api.beanrequest.PMRequestBase;
import com.alnolia.player.app.AppLogger;
import com.plugin.internet.core.NetWorkException;
import com.plugin.internet.core.RequestEntity;
import com.plugin.internet.core.annotation.RestRequest;

@RestRequest
public class QueryVideoProperty extends PMRequestBase<QueryVideoPropertyResponse> {

	public QueryVideoProperty(){}
	
	public QueryVideoProperty(String cid, long videoLength) {
		this.cid = cid;
		this.videoLength = videoLength;
	}
	
	public String cid;
	public long videoLength;
	public String fileName;
	
	@Override
	public String getMethodUrl() {
		
		// A null or empty cid throws here, and also from getParams, which calls this method.
		if (TextUtils.isEmpty(this.cid)) {
			throw new RuntimeException("cid is invalid.");
		} else {
			StringBuilder builder = new StringBuilder("http://videoproperty.example:8001/getinfo.json?cid=");
			builder.append(this.cid);
			builder.append("&");
			// videoLength goes out as the filesize parameter, e.g. cid "abc" with videoLength 2048
			// gives "...?cid=abc&filesize=2048".
			builder.append("filesize=");
			builder.append(this.videoLength);
			
			AppLogger.log("[[QueryVideoProperty]] url = " + builder.toString());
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
