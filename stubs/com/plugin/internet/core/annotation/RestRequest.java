package com.plugin.internet.core.annotation;

/** Stand-in for the REST library's request marker. */
public @interface RestRequest {
}
