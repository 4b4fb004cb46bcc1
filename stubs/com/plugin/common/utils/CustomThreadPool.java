package com.plugin.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the utility library's thread pool: runs work on background threads. */
public class CustomThreadPool {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void asyncWork(Runnable work) {
		POOL.execute(work);
	}
}
