/*
 * A full-size, focusable overlay over a SystemVideoView that shows a title bar and turns the OK
 * key into pause and resume. SystemVideoView.setMediaController connects the two and gives it
 * focus so it receives keys. Showing the title starts a 3-second timer that hides it again.
 */
package com.alnolia.player.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The controls over the video: a title bar, and the OK key that pauses and resumes. */
public class MediaController extends FrameLayout {

	/**
	 * Told after the player has already paused or started.
	 */
	public interface OnPauseListener {
		void onPause();

		void onResume();
	}

	private final TextView titleView;
	/**
	 * A single stored Runnable, so removeCallbacks can cancel the pending hide.
	 */
	private final Runnable hider = this::hide;
	private SystemVideoView player;
	private OnPauseListener pauseListener;

	public MediaController(Context context) {
		super(context);
		titleView = new TextView(context);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setBackgroundColor(0xB0000000);
		titleView.setVisibility(GONE);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * onKeyDown and quickBack use player and pauseListener without null checks, so both must be
	 * set before any key reaches this view.
	 */
	void setMediaPlayer(SystemVideoView player) {
		this.player = player;
	}

	public void setOnPauseListener(OnPauseListener listener) {
		pauseListener = listener;
	}

	public boolean isShowing() {
		return titleView.getVisibility() == VISIBLE;
	}

	/** Shows the title for 3 s. */
	public void show() {
		titleView.setVisibility(VISIBLE);
		// Cancels the earlier timer, so each call restarts the full 3 seconds.
		removeCallbacks(hider);
		postDelayed(hider, 3000);
	}

	public void hide() {
		titleView.setVisibility(GONE);
	}

	/** Pauses 10 s back; the caller resumes. */
	public void quickBack() {
		player.pause();
		// Clamped at 0: from 15000 ms it seeks to 5000 ms, and from 4000 ms to 0.
		player.seekTo(Math.max(0, player.getCurrentPosition() - 10000));
		show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
			// Every key other than OK or Enter goes to the default handling.
			return super.onKeyDown(keyCode, event);
		}
		if (player.isPlaying()) {
			player.pause();
			show();
			// The title stays up for 3 seconds even while paused.
			pauseListener.onPause();
		} else {
			player.start();
			// Resuming hides the title at once and cancels nothing; a pending hider later finds it
			// already hidden.
			hide();
			pauseListener.onResume();
		}
		// Returns true so the key is consumed and not handled again.
		return true;
	}
}
