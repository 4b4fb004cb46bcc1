package com.plugin.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the utility library's singleton registry: one instance per class. */
public class SingletonFactory {

	private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<Class<?>, Object>();

	public static <T> T getInstance(Class<T> type) {
		return type.cast(INSTANCES.computeIfAbsent(type, c -> {
			try {
				return c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}));
	}
}
