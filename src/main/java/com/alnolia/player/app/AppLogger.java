/*
 * Writes debug messages to the Android log, always under the single tag Player.
 */
package com.alnolia.player.app;

import android.util.Log;

public class AppLogger {

	public static void log(String msg) {
		Log.d("Player", msg);
	}
}
