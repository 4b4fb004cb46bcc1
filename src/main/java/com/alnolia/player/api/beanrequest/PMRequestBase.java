/*
 * Base for this app's requests, in which each subclass names its own method URL.
 */
package com.alnolia.player.api.beanrequest;

import com.plugin.internet.core.RequestBase;

public abstract class PMRequestBase<T> extends RequestBase<T> {

	public abstract String getMethodUrl();
}
