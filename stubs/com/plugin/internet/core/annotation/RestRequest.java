package com.plugin.internet.core.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the REST library's request marker.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RestRequest {
}
