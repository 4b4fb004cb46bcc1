package com.plugin.internet.core;

/** Stand-in for the REST library's failure: any network, HTTP or parse error. */
public class NetWorkException extends Exception {

	public NetWorkException(String message, Throwable cause) {
		super(message, cause);
	}
}
