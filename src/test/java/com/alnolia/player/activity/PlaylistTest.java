package com.alnolia.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistTest extends PlayerTestBase {

	@Test
	public void playsEachKeptEntryThenTheExtraOneAndFinishes() throws Exception {
		write("list.m3u8", "#EXTM3U\n#EXTINF:10,\n" + HOST + "a.mp4?part=1\n#EXTINF:20,\n" + HOST + "a.mp4?part=2\n"
			+ "#EXTINF:15,\n" + HOST + "b.mp4?part=1\n#EXTINF:10.5,\n" + HOST + "c.mp4?part=1\n");
		PlayMultiVideoActivity a = play(HOST + "list.m3u8;" + HOST + "d.mp4", 5000, 0);
		waitFor(() -> !a.playlist.isEmpty());
		List<String> kept = new ArrayList<String>(a.playlist.subList(0, 2));
		kept.sort(null);
		assertEquals(Arrays.asList(HOST + "a.mp4", HOST + "b.mp4"), kept);
		assertEquals(Arrays.asList(HOST + "d.mp4"), a.playlist.subList(2, a.playlist.size()));
		for (int i = 0; i < 30 && !a.isFinishing(); i++) idle(1000);
		List<DataSource> expected = new ArrayList<DataSource>();
		for (String entry : a.playlist) expected.add(DataSource.toDataSource(entry));
		assertEquals(expected, opened);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aBadPathOrPlaylistFinishes() throws Exception {
		write("none.m3u8", "#EXTINF:2.5,\n" + HOST + "x.mp4?a\n");
		assertTrue(play(";" + HOST + "d.mp4", 5000, 0).isFinishing());
		assertEquals("Invalid video path!", ShadowToast.getTextOfLatestToast());
		PlayMultiVideoActivity missing = play(HOST + "missing.m3u8", 5000, 0);
		PlayMultiVideoActivity noEntry = play(HOST + "none.m3u8", 5000, 0);
		waitFor(() -> missing.isFinishing() && noEntry.isFinishing());
	}

	@Test
	public void aSystemPlayerErrorRetriesOnTheBuiltInPlayerWhoseErrorMovesOn() throws Exception {
		write("one.m3u8", "#EXTINF:1.5,\n" + HOST + "x.mp4?a\n");
		PlayMultiVideoActivity a = play(HOST + "one.m3u8;" + HOST + "e.mp4;" + HOST + "f.mp4", 60000, 3000);
		waitFor(() -> a.player().isPlaying());
		idle(3200);
		assertFalse(a.useSystemPlayer);
		assertEquals(View.VISIBLE, a.restartLayout.getVisibility());
		idle(600);
		assertEquals(View.GONE, a.restartLayout.getVisibility());
		assertTrue(a.videoView.isPlaying() && a.videoView.getCurrentPosition() >= 3000);
		assertEquals(Arrays.asList(DataSource.toDataSource(HOST + "e.mp4"), DataSource.toDataSource(HOST + "e.mp4")), opened);
		idle(3500);
		assertEquals(DataSource.toDataSource(HOST + "f.mp4"), opened.get(2));
		assertTrue(a.useSystemPlayer);
	}

	@Test
	public void aNewIntentPlaysItsOwnPlaylistAndBackAfterAnItemReturnsOk() throws Exception {
		write("one.m3u8", "#EXTINF:5,\n" + HOST + "a.mp4?a\n");
		write("two.m3u8", "#EXTINF:5,\n" + HOST + "b.mp4?a\n");
		PlayMultiVideoActivity a = play(HOST + "one.m3u8;" + HOST + "c.mp4", 2000, 0);
		waitFor(() -> opened.size() == 1);
		idle(3000);
		assertEquals(2, opened.size());
		controllers.get(0).newIntent(new Intent().putExtra("path", HOST + "two.m3u8;" + HOST + "d.mp4"));
		waitFor(() -> opened.size() == 3);
		idle(3000);
		assertEquals(Arrays.asList(DataSource.toDataSource(HOST + "b.mp4"), DataSource.toDataSource(HOST + "d.mp4")), opened.subList(2, 4));
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		controllers.get(0).pause().stop();
		assertFalse(a.player().isPlaying());
	}
}
