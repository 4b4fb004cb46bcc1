package com.plugin.internet.core;

/** Stand-in for the REST library's reply base class. */
public class ResponseBase {
}
