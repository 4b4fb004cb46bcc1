/*
 * Shared Robolectric setup for the player tests. It serves files from a temporary folder through a
 * local HTTP stub, fakes media through ShadowMediaPlayer, and records every data source opened
 * into opened. It also tracks the activities it builds so each test's teardown can destroy them.
 * The wait helpers advance the main looper while real threads, such as the subtitle pool, keep
 * running.
 */
package com.alnolia.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.plugin.stub.SubtitleServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {

	/**
	 * Requests to this host reach the local stub through the proxy settings made in serve.
	 */
	static final String HOST = "http://subtitle.example:8000/";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	HttpServer server;
	final List<ActivityController<?>> controllers = new ArrayList<>();
	final List<DataSource> opened = new ArrayList<>();

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which the proxy settings then read back.
		server = SubtitleServer.start(dir.getRoot(), 0);
		// Routes plain HTTP through the stub server, so requests to HOST never leave the machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// Local videos and their subtitles are written into this folder.
		dir.newFolder("videos");
	}

	@After
	public void stop() {
		// Destroys every activity a test built before the server stops.
		controllers.forEach(ActivityController::destroy);
		server.stop(0);
	}

	/**
	 * Paths are relative to the temporary root, and parent folders must already exist.
	 */
	File write(String name, String content) throws Exception {
		return Files.writeString(new File(dir.getRoot(), name).toPath(), content).toFile();
	}

	/** errorAt > 0 fails the first two media opened at errorAt and 2 * errorAt. */
	PlayMultiVideoActivity play(String path, int lengthMs, int errorAt) {
		// Every media the player opens is recorded in order and reported as lengthMs long, with a
		// 500 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			opened.add(ds);
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(lengthMs, 500);
			// Example: with errorAt 3000, the first media fails at 3000 ms and the second at 6000
			// ms, and from the third on nothing fails.
			if (errorAt > 0 && opened.size() <= 2) info.scheduleErrorAtOffset(errorAt * opened.size(), 1, 0);
			return info;
		});
		// The path extra is the semicolon-joined list of playlist and media paths that the player
		// is given.
		controllers.add(Robolectric.buildActivity(PlayMultiVideoActivity.class, new Intent().putExtra("path", path)).setup());
		return (PlayMultiVideoActivity) controllers.get(controllers.size() - 1).get();
	}

	/** Plays 200 s media after a playlist whose one entry is dropped. */
	PlayMultiVideoActivity playAfterPlaylist(String media) throws Exception {
		// The playlist's single entry has a 1.5-second duration.
		write("one.m3u8", "#EXTINF:1.5,\n" + HOST + "x.mp4?a\n");
		// Registers the local media's metadata so that it reads as 200000 ms long.
		ShadowMediaMetadataRetriever.addMetadata(media, 9, "200000");
		return play(HOST + "one.m3u8;" + media, 200000, 0);
	}

	PlayMultiVideoActivity playLocal(String name) throws Exception {
		// The file's content is just its name; only the metadata and the shadow player stand for
		// the video.
		return playAfterPlaylist(write("videos/" + name, name).getPath());
	}

	/** The app's last report of the subtitle that it picked. */
	static String subtitleUse() {
		// Keeps the last matching analytics log line, and null when there is none.
		return ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).filter(m -> m.contains("Subtitle_use"))
			.reduce(null, (first, last) -> last);
	}

	/** Shows the menu that MENU opened, picks an item and hands its result back. */
	static void pickFromMenu(PlayMultiVideoActivity a, int item) {
		ShadowActivity.IntentForResult started = Shadows.shadowOf(a).getNextStartedActivityForResult();
		// Rebuilds the menu from the exact intent the player sent, so it sees the same extras.
		Activity menu = Robolectric.buildActivity(MenuActivity.class, started.intent).setup().get();
		// MenuActivity sets its ListView as the content view, so it is the first child of the
		// content frame.
		ListView list = (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < list.getCount(); i++) System.out.println("  menu " + i + ": " + list.getItemAtPosition(i));
		list.performItemClick(null, item, item);
		// Hands the menu's result back as if the menu had finished, which the player then handles.
		Shadows.shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Shadows.shadowOf(menu).getResultIntent());
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 500 rounds of 10 ms of looper time and 20 ms of real sleep: about 5 s of looper
		// time and 10 s of real time before the final assert fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle(10);
			Thread.sleep(20);
		}
		Assert.assertTrue(condition.getAsBoolean());
	}

	static void idle(int ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
