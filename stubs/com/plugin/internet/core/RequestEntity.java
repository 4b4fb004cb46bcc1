package com.plugin.internet.core;

import android.os.Bundle;

/** Stand-in for the REST library's request entity: the parameters that are sent. */
public class RequestEntity {

	public final Bundle params;

	public RequestEntity(Bundle params) {
		this.params = params;
	}
}
