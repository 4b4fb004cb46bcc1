package com.plugin.internet.core;

import android.os.Bundle;

/** Stand-in for the REST library's request base: T is the reply type that RequestExecutor fills. */
public abstract class RequestBase<T> {

	public abstract Bundle getParams();

	public RequestEntity getRequestEntity() throws NetWorkException {
		return new RequestEntity(getParams());
	}
}
