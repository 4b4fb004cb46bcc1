/*
 * Asks the system for music-stream audio focus while a video plays and gives it back afterwards.
 */
package com.alnolia.player.util;

import android.content.Context;
import android.media.AudioManager;

/** Holds the audio focus while a video plays. */
public class PlaybackHelper implements AudioManager.OnAudioFocusChangeListener {

	private final AudioManager audioManager;

	private PlaybackHelper(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static PlaybackHelper getInstance(Context context) {
		// Each call builds a new object, and focus is requested and abandoned with the object
		// itself as the listener, so abandonFocus must be called on the same instance that
		// requested focus.
		return new PlaybackHelper(context);
	}

	public void requestFocus() {
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	/**
	 * Focus changes are received but ignored; playback is not paused when focus is lost.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
