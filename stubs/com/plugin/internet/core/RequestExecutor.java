package com.plugin.internet.core;

import android.os.Bundle;

import com.plugin.internet.core.json.JsonField;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the REST library's executor: sends the request over HTTP ("method" is the full
 * URL) and fills a new T from the JSON reply by its @JsonField fields.
 */
public class RequestExecutor {

	public static <T> T execute(RequestBase<T> request) throws NetWorkException {
		Bundle params = request.getRequestEntity().params;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(params.getString("method")).openConnection();
			c.setRequestMethod(params.getString("httpMethod", "GET"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(out);
			}
			Class<?> type = (Class<?>) ((ParameterizedType) request.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			return (T) fill(type, new JSONObject(out.toString("UTF-8")));
		} catch (Exception e) {
			throw new NetWorkException(e.toString(), e);
		}
	}

	private static Object fill(Class<?> type, JSONObject json) throws Exception {
		Object o = type.getDeclaredConstructor().newInstance();
		for (Field f : type.getFields()) {
			JsonField key = f.getAnnotation(JsonField.class);
			if (key == null || json.isNull(key.value())) continue;
			Object v = json.get(key.value());
			if (v instanceof JSONArray) {
				Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < ((JSONArray) v).length(); i++) {
					Object e = ((JSONArray) v).get(i);
					list.add(e instanceof JSONObject ? fill(item, (JSONObject) e) : e);
				}
				v = list;
			}
			f.set(o, v);
		}
		return o;
	}
}
