package com.alnolia.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistTest extends PlayerTestBase {

	private void writePlaylist() throws Exception {
		write("list.m3u8", "#EXTM3U\n#EXTINF:10,\n" + HOST + "a.mp4?part=1\n#EXTINF:20,\n" + HOST + "a.mp4?part=2\n"
			+ "#EXTINF:15,\n" + HOST + "b.mp4?part=1\n#EXTINF:10.5,\n" + HOST + "c.mp4?part=1\n");
	}

	@Test
	public void playsEachKeptEntryThenTheExtraOneAndFinishes() throws Exception {
		writePlaylist();
		PlayMultiVideoActivity a = play(HOST + "list.m3u8;" + HOST + "d.mp4", 5000, 0);
		waitFor(() -> !a.playlist.isEmpty());
		List<String> kept = new ArrayList<String>(a.playlist.subList(0, 2));
		kept.sort(null);
		assertEquals(Arrays.asList(HOST + "a.mp4", HOST + "b.mp4"), kept);
		assertEquals(HOST + "d.mp4", a.playlist.get(2));
		assertEquals(3, a.playlist.size());
		for (int i = 0; i < 30 && !a.isFinishing(); i++) idle(1000);
		List<DataSource> expected = new ArrayList<DataSource>();
		for (String entry : a.playlist) expected.add(DataSource.toDataSource(entry));
		assertEquals(expected, opened);
		assertTrue(a.isFinishing());
	}
}
