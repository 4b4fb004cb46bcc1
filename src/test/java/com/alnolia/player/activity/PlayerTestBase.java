package com.alnolia.player.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.plugin.stub.SubtitleServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Serves a temporary folder as the subtitle and property servers, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {

	static final String HOST = "http://subtitle.example:8000/";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	HttpServer server;
	final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	/** What the stand-in player opened, in order. */
	final List<DataSource> opened = new ArrayList<DataSource>();

	@Before
	public void serve() throws Exception {
		server = SubtitleServer.start(dir.getRoot(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		new File(dir.getRoot(), "videos").mkdir();
	}

	@After
	public void stop() {
		for (ActivityController<?> c : controllers) c.destroy();
		server.stop(0);
	}

	File write(String name, String content) throws Exception {
		return Files.write(new File(dir.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/** Every medium lasts lengthMs; the first two opened fail at errorAt and 2 * errorAt when it is > 0. */
	PlayMultiVideoActivity play(String path, int lengthMs, int errorAt) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			opened.add(ds);
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(lengthMs, 500);
			if (errorAt > 0 && opened.size() <= 2) info.scheduleErrorAtOffset(errorAt * opened.size(), 1, 0);
			return info;
		});
		controllers.add(Robolectric.buildActivity(PlayMultiVideoActivity.class, new Intent().putExtra("path", path)).setup());
		return (PlayMultiVideoActivity) controllers.get(controllers.size() - 1).get();
	}

	/** Plays videos/NAME, whose content is its name, after a playlist whose one entry is dropped. */
	PlayMultiVideoActivity playLocal(String name) throws Exception {
		write("one.m3u8", "#EXTINF:1.5,\n" + HOST + "x.mp4?a\n");
		String video = write("videos/" + name, name).getPath();
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
		return play(HOST + "one.m3u8;" + video, 200000, 0);
	}

	/** The app's last report of the subtitle that it picked. */
	static String subtitleUse() {
		String use = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			if (item.msg.contains("Subtitle_use")) use = item.msg;
		}
		return use;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle(10);
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
