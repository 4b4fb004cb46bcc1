/*
 * Checks how the player walks a playlist plus extra media: which entries it keeps, failure on a
 * bad path, the fallback from the system player, and a new intent that replaces the playlist.
 */
package com.alnolia.player.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.stream.Collectors;

public class PlaylistTest extends PlayerTestBase {

	static DataSource media(String name) {
		// Builds the data source that the shadow player records for a file on the stub host.
		return DataSource.toDataSource(HOST + name);
	}

	@Test
	public void playsEachKeptEntryThenTheExtraOneAndFinishes() throws Exception {
		// a.mp4 appears twice with different queries, and c.mp4 has a 10.5-second duration.
		write("list.m3u8", "#EXTM3U\n#EXTINF:10,\n" + HOST + "a.mp4?p=1\n#EXTINF:20,\n" + HOST + "a.mp4?p=2\n"
			+ "#EXTINF:15,\n" + HOST + "b.mp4?p=1\n#EXTINF:10.5,\n" + HOST + "c.mp4?p=1\n");
		PlayMultiVideoActivity a = play(HOST + "list.m3u8;" + HOST + "d.mp4", 5000, 0);
		waitFor(() -> !opened.isEmpty());
		// Each media is 5 s long, so 30 one-second steps leave enough time for all of them to play
		// and the activity to finish.
		for (int i = 0; i < 30 && !a.isFinishing(); i++) idle(1000);
		assertTrue(a.isFinishing());
		// Opened media must match the playlist in order, so nothing is opened twice or skipped.
		assertEquals(a.playlist.stream().map(DataSource::toDataSource).collect(Collectors.toList()), opened);
		assertEquals(media("d.mp4"), opened.get(2));
		a.playlist.sort(null);
		// Once sorted, the playlist must be a.mp4, b.mp4 and d.mp4 with the queries removed: the
		// repeated a.mp4 and the 10.5-second c.mp4 are not played.
		assertEquals(Arrays.asList(HOST + "a.mp4", HOST + "b.mp4", HOST + "d.mp4"), a.playlist);
	}

	@Test
	public void aBadPathOrPlaylistFinishes() throws Exception {
		write("none.m3u8", "#EXTINF:2.5,\n" + HOST + "x.mp4?a\n");
		// An empty playlist part fails at once with a toast.
		assertTrue(play(";" + HOST + "d.mp4", 5000, 0).isFinishing());
		assertEquals("Invalid video path!", ShadowToast.getTextOfLatestToast());
		PlayMultiVideoActivity missing = play(HOST + "missing.m3u8", 5000, 0);
		// A missing playlist, and one whose only entry is not kept, both end with the activity
		// finishing.
		PlayMultiVideoActivity noEntry = play(HOST + "none.m3u8", 5000, 0);
		waitFor(() -> missing.isFinishing() && noEntry.isFinishing());
	}

	@Test
	public void aSystemPlayerErrorRetriesOnTheBuiltInPlayerWhoseErrorMovesOn() throws Exception {
		write("one.m3u8", "#EXTINF:1.5,\n" + HOST + "x.mp4?a\n");
		// With errorAt 3000, the first opening of e.mp4 fails at 3 s and the second at 6 s.
		PlayMultiVideoActivity a = play(HOST + "one.m3u8;" + HOST + "e.mp4;" + HOST + "f.mp4", 60000, 3000);
		waitFor(() -> a.player().isPlaying());
		idle(3200);
		assertFalse(a.useSystemPlayer);
		assertEquals(View.VISIBLE, a.restartLayout.getVisibility());
		idle(600);
		// The built-in player reopens e.mp4 and resumes at or after the failure point.
		assertTrue(a.videoView.getCurrentPosition() >= 3000);
		assertEquals(Arrays.asList(media("e.mp4"), media("e.mp4")), opened);
		idle(3500);
		// Its own error about 3 s later moves on to f.mp4 instead of retrying.
		assertEquals(media("f.mp4"), opened.get(2));
	}

	@Test
	public void aNewIntentPlaysItsOwnPlaylistAndBackAfterAnItemReturnsOk() throws Exception {
		write("one.m3u8", "#EXTINF:5,\n" + HOST + "a.mp4?a\n");
		write("two.m3u8", "#EXTINF:5,\n" + HOST + "b.mp4?a\n");
		PlayMultiVideoActivity a = play(HOST + "one.m3u8;" + HOST + "c.mp4", 2000, 0);
		waitFor(() -> opened.size() == 2);
		// The new intent's playlist replaces the old one, and only b.mp4 and d.mp4 are opened
		// after it.
		controllers.get(0).newIntent(new Intent().putExtra("path", HOST + "two.m3u8;" + HOST + "d.mp4"));
		waitFor(() -> opened.size() == 4);
		assertEquals(Arrays.asList(media("b.mp4"), media("d.mp4")), opened.subList(2, 4));
		a.onBackPressed();
		// -1 is Activity.RESULT_OK.
		assertEquals(-1, Shadows.shadowOf(a).getResultCode());
	}
}
