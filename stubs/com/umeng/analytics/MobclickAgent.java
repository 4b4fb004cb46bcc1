package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the analytics service: it only logs what the app reports. */
public class MobclickAgent {

	public static void onEvent(Context context, String id) {
		onEvent(context, id, null);
	}

	/**
	 * The analytics SDK's own onEvent records the event for upload to its service.
	 */
	public static void onEvent(Context context, String id, Map<String, String> values) {
		Log.i("MobclickAgent", "event " + id + " " + values);
	}

	public static void onPageStart(String page) {
		Log.i("MobclickAgent", "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i("MobclickAgent", "page end " + page);
	}
}
