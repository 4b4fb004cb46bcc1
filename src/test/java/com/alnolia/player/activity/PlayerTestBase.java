package com.alnolia.player.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
	ActivityController<?> controller;
	/** What the stand-in player opened, in order. */
	final List<DataSource> opened = new ArrayList<DataSource>();

	@Before
	public void serve() throws Exception {
		server = SubtitleServer.start(dir.getRoot(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
		server.stop(0);
	}

	File write(String name, String content) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Starts the player on "path"; every medium lasts lengthMs, and errorAt > 0 fails it there. */
	PlayMultiVideoActivity play(String path, int lengthMs, int errorAt) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			opened.add(ds);
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(lengthMs, 0);
			if (errorAt > 0 && opened.size() == 1) info.scheduleErrorAtOffset(errorAt, 1, 0);
			return info;
		});
		controller = Robolectric.buildActivity(PlayMultiVideoActivity.class, new Intent().putExtra("path", path)).setup();
		return (PlayMultiVideoActivity) controller.get();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
