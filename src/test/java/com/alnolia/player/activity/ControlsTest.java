/*
 * Drives the player with key presses under Robolectric and checks pausing, the ad banner, the
 * 10-second jump back, and choosing a subtitle from the menu.
 */
package com.alnolia.player.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.*;

import com.xunlei.tv.player.R;

import org.junit.Test;

public class ControlsTest extends PlayerTestBase {

	static void press(Activity a, int key) {
		// Sends only the down event, which is all that onKeyDown needs.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	@Test
	public void okPausesUnderTheAdBannerAndResumesWithoutItAndUpGoesBackTenSeconds() throws Exception {
		PlayMultiVideoActivity a = playLocal("movie.mkv");
		waitFor(() -> a.player().isPlaying());
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(a.player().isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad_rl).getVisibility());
		// The banner is counted once per pause here: one pause gives a count of 1.
		assertEquals(1, a.adCount);
		press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(a.player().isPlaying());
		assertEquals(View.GONE, a.findViewById(R.id.ad_rl).getVisibility());
		// After about 15 s of playback, UP should land about 10 s earlier, at 5000 ms within 100
		// ms, and then stay paused.
		idle(15000);
		press(a, KeyEvent.KEYCODE_DPAD_UP);
		idle(500);
		assertEquals(5000, a.player().getCurrentPosition(), 100);
		assertFalse(a.player().isPlaying());
		idle(500);
		// Playback resumes by itself about half a second after the jump back.
		assertTrue(a.player().isPlaying());
	}

	@Test
	public void theMenuPicksASubtitleThatThePlayerLoads() throws Exception {
		// The .srt has the same base name as the video, so loadLocalSubtitles lists it, as the
		// entry after the fixed NONE entry.
		write("videos/movie.中字.srt", "1\n00:00:00,000 --> 00:01:00,000\nhi\n");
		PlayMultiVideoActivity a = playLocal("movie.中字.mkv");
		waitFor(() -> subtitleUse() != null);
		press(a, KeyEvent.KEYCODE_MENU);
		// Row 1 is the first row after NONE, which is this local subtitle.
		pickFromMenu(a, 1);
		waitFor(() -> a.subtitleTrack != null);
	}
}
