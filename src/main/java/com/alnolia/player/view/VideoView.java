/*
 * A SystemVideoView whose players are of the app's own MediaPlayer type, with a timed-text
 * listener attached at creation.
 */
package com.alnolia.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alnolia.media.MediaPlayer;

/** Plays one video on the built-in engine. */
public class VideoView extends SystemVideoView {

	private MediaPlayer.OnTimedTextListener timedTextListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected android.media.MediaPlayer createPlayer() {
		MediaPlayer player = new MediaPlayer();
		// The listener is read when the player is built, so it must be set before openVideo.
		player.setOnTimedTextListener(timedTextListener);
		return player;
	}

	public MediaPlayer getmMediaPlayer() {
		// The cast holds because createPlayer always builds this type; this returns null when no
		// player exists.
		return (MediaPlayer) mp;
	}

	public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
		timedTextListener = l;
	}
}
