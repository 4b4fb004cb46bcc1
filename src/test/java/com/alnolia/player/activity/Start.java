/*
 * Runs one activity under Robolectric, set up from system properties, and prints a line each time
 * its visible state changes. A loopback SubtitleServer on a free port serves the dir folder, and
 * every listed media path gets a fake duration. Then either ShowImageActivity opens imgurl or play
 * starts path, and the loop samples the screen on each tick and sends the keys scheduled for that
 * tick.
 */
package com.alnolia.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.*;

import com.plugin.stub.SubtitleServer;
import com.xunlei.tv.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;

/** The README's start, left out of the test run: the host's part for one activity. */
public class Start extends PlayerTestBase {

	@Test
	public void run() throws Exception {
		String img = System.getProperty("imgurl");
		int length = Integer.getInteger("length", 200000);
		System.setProperty("http.proxyPort", "" + SubtitleServer.start(new File(System.getProperty("dir", ".")), 0).getAddress().getPort());
		// Key 9 is MediaMetadataRetriever's duration key, which Media.getDuration reads, so every
		// listed path probes as media that is length ms long.
		for (String media : System.getProperty("path", "").split(";")) ShadowMediaMetadataRetriever.addMetadata(media, 9, "" + length);
		Activity a = img != null
			? Robolectric.buildActivity(ShowImageActivity.class, new Intent().putExtra("imgurl", img)).setup().get()
			: play(System.getProperty("path"), length, 0);
		String last = "";
		// t counts tenths of a second (t / 10.0 is what gets printed), so the default 30 seconds
		// runs ticks 0 through 300.
		for (int t = 0; t <= Integer.getInteger("seconds", 30) * 10; t++) {
			String screen = a instanceof ShowImageActivity
				? "image " + (((ImageView) a.findViewById(R.id.dlna_img)).getDrawable() != null ? "shown" : "none")
				: screen((PlayMultiVideoActivity) a);
			screen += a.isFinishing() ? " | finished" : "";
			if (!screen.equals(last)) System.out.printf("%5.1fs %s%n", t / 10.0, last = screen);
			// An entry such as 82@50 sends key code 82, the menu key, at tick 50 (5.0 s). Only a
			// down event (action 0) is dispatched, and after a menu key the pick-th menu entry is
			// chosen.
			for (String k : System.getProperty("keys", "").split(",")) {
				if (!k.endsWith("@" + t)) continue;
				a.dispatchKeyEvent(new KeyEvent(0, Integer.parseInt(k.split("@")[0])));
				if (k.startsWith("82@")) pickFromMenu((PlayMultiVideoActivity) a, Integer.getInteger("pick", 0));
			}
			idle(100);
			Thread.sleep(20);
		}
	}

	/**
	 * Builds the one line the loop compares: the playing file, the controller's first child as the
	 * title, and the tip and subtitle only while they are shown, with - for anything absent.
	 */
	static String screen(PlayMultiVideoActivity a) {
		TextView tip = a.findViewById(R.id.tips_msg_tv), sub = a.findViewById(R.id.txtSubtitles);
		return "item " + (a.videoItem == null ? "-" : a.videoItem.getFilePath())
			+ " | title " + (a.mediaController == null ? "-" : ((TextView) a.mediaController.getChildAt(0)).getText())
			+ " | tip " + (tip.isShown() ? tip.getText() : "-") + " | subtitle " + (sub.isShown() ? sub.getText() : "-")
			+ (a.findViewById(R.id.ad_rl).isShown() ? " | ad banner" : "");
	}
}
