package com.plugin.internet.core.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the REST library's mapping of a public field to a JSON key. */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
	String value();
}
