package com.alnolia.player.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.plugin.stub.SubtitleServer;
import com.xunlei.tv.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The README's start, not part of the test run: the host's part for one activity. -Dpath or
 * -Dimgurl is the intent extra, -Ddir the folder that the stand-in servers serve, -Dlength the
 * media length in ms, -Dseconds how long the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		String path = System.getProperty("path", ""), dir = System.getProperty("dir");
		String length = System.getProperty("length", "200000");
		if (dir != null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + SubtitleServer.start(new File(dir), 0).getAddress().getPort());
			for (File f : new File(dir).listFiles()) {
				if (f.getName().endsWith(".m3u8")) path += ";" + String.join(";", Files.readAllLines(f.toPath()));
			}
		}
		for (String media : path.split(";")) {
			ShadowMediaMetadataRetriever.addMetadata(media.replaceAll("\\?.*", ""), MediaMetadataRetriever.METADATA_KEY_DURATION, length);
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.parseInt(length), 0));
		String img = System.getProperty("imgurl");
		Activity a = img != null
			? Robolectric.buildActivity(ShowImageActivity.class, new Intent().putExtra("imgurl", img)).setup().get()
			: Robolectric.buildActivity(PlayMultiVideoActivity.class, new Intent().putExtra("path", System.getProperty("path"))).setup().get();
		String last = "";
		for (int t = 0; t <= Integer.getInteger("seconds", 30) * 10; t++) {
			String screen = a instanceof PlayMultiVideoActivity ? screen((PlayMultiVideoActivity) a)
				: "image " + (((ImageView) a.findViewById(R.id.dlna_img)).getDrawable() != null ? "shown" : "none");
			screen += a.isFinishing() ? " | finished" : "";
			if (!screen.equals(last)) System.out.printf("%5.1fs %s%n", t / 10.0, last = screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static String screen(PlayMultiVideoActivity a) {
		TextView tip = a.findViewById(R.id.tips_msg_tv), sub = a.findViewById(R.id.txtSubtitles);
		return "item " + (a.videoItem == null ? "-" : a.videoItem.getFilePath())
			+ (a.useSystemPlayer ? "" : " (built-in player)")
			+ " | title " + (a.mediaController == null ? "-" : ((TextView) a.mediaController.getChildAt(0)).getText())
			+ " | tip " + (tip.isShown() ? tip.getText() : "-")
			+ " | subtitle " + (sub.isShown() ? sub.getText() : "-");
	}
}
