/*
 * Wraps one MediaPlayer per opened video on a SurfaceView. setVideoPath and the listener setters
 * must come before openVideo, which releases any old player, builds a new one, hands it the stored
 * listeners and prepares asynchronously. start kicks off a once-a-second check, run, that fires
 * the coming-to-end listener once per video. The surface callbacks attach or detach the display
 * whenever the surface comes or goes, and onMeasure fits the video to its aspect ratio.
 */
package com.alnolia.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/** Plays one video on android.media.MediaPlayer. */
public class SystemVideoView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnComingToEndListener {
		void onComingToEnd();
	}

	/**
	 * Null before the first openVideo and after suspendPlayback; every public method checks it
	 * first.
	 */
	protected MediaPlayer mp;
	private String path;
	/**
	 * Tracks the surface so that a player created before the surface exists gets its display in
	 * surfaceCreated.
	 */
	private boolean surfaceReady;
	private boolean started;
	/**
	 * Reset by openVideo so that each video gets one coming-to-end call.
	 */
	private boolean endTold;
	private int displayMode;
	private MediaController controller;
	private MediaPlayerReleaseListener releaseListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	private OnComingToEndListener comingToEndListener;
	private OnStartListener startListener;

	/** Watches for the last 15 s while playing. */
	@Override
	public void run() {
		if (!isPlaying()) return;
		// Example: with duration 100000 and position 86000, 14000 ms remain, which is under 15000,
		// so the listener fires and endTold blocks any repeat. A duration of 0 never fires.
		if (!endTold && getDuration() > 0 && getDuration() - getCurrentPosition() < 15000 && comingToEndListener != null) {
			endTold = true;
			comingToEndListener.onComingToEnd();
		}
		// The check stops rescheduling itself once playback is not running, and start posts it
		// again.
		postDelayed(this, 1000);
	}

	public SystemVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Hook that lets a subclass supply another player type.
	 */
	protected MediaPlayer createPlayer() {
		return new MediaPlayer();
	}

	public void setVideoPath(String path) {
		this.path = path;
	}

	public void setMediaController(MediaController c) {
		// Needs this view to be already attached to a ViewGroup parent, because the controller is
		// added to that parent as a full-size overlay.
		ViewGroup parent = (ViewGroup) getParent();
		if (controller != null && controller != c) parent.removeView(controller);
		controller = c;
		c.setMediaPlayer(this);
		if (c.getParent() == null) parent.addView(c, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Focus goes to the controller so that its onKeyDown gets the OK key.
		c.requestFocus();
	}

	public void setmMediaPlayerReleaseListener(MediaPlayerReleaseListener l) {
		releaseListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	public void setOnComingToEndListener(OnComingToEndListener l) {
		comingToEndListener = l;
	}

	/** Told once, on the first start of the current video. */
	public void setOnStartListener(OnStartListener l) {
		startListener = l;
	}

	public boolean isStarted() {
		return started;
	}

	public void openVideo() {
		// Releases any current player first, so only one player exists at a time, and the release
		// listener fires.
		suspendPlayback();
		started = false;
		endTold = false;
		setVisibility(VISIBLE);
		mp = createPlayer();
		// Listeners are copied in here; setting them after openVideo has no effect on the current
		// player.
		mp.setOnPreparedListener(preparedListener);
		mp.setOnCompletionListener(completionListener);
		mp.setOnErrorListener(errorListener);
		mp.setOnVideoSizeChangedListener((p, w, h) -> requestLayout());
		// Without a surface yet, surfaceCreated attaches the display later.
		if (surfaceReady) mp.setDisplay(getHolder());
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (Exception e) {
			// A setup failure is reported as an unknown error with an I/O extra through the same
			// error listener, which must therefore be set.
			errorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	public void suspendPlayback() {
		if (mp == null) return;
		// Stops the end-check before releasing, so run never polls a released player.
		removeCallbacks(this);
		mp.release();
		mp = null;
		if (releaseListener != null) releaseListener.onRelease();
	}

	public void start() {
		if (mp == null) return;
		mp.start();
		// Removing the check before posting it keeps a single loop running, however often start is
		// called.
		removeCallbacks(this);
		post(this);
		if (!started) {
			started = true;
			// The listener is cleared before it is called, so it fires once; one set after the
			// first start of a video is only called after the next openVideo.
			OnStartListener l = startListener;
			startListener = null;
			if (l != null) l.onStart();
		}
	}

	public void pause() {
		if (mp != null) mp.pause();
	}

	public boolean isPlaying() {
		return mp != null && mp.isPlaying();
	}

	public void seekTo(int ms) {
		if (mp != null) mp.seekTo(ms);
	}

	public int getCurrentPosition() {
		return mp == null ? 0 : mp.getCurrentPosition();
	}

	public int getDuration() {
		return mp == null ? 0 : mp.getDuration();
	}

	public void selectTrack(int track) {
		if (mp != null) mp.selectTrack(track);
	}

	/** 0 keeps the video's aspect ratio, 1 fills the screen. */
	public void setDisplayMode(int mode) {
		displayMode = mode;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(0, widthSpec);
		int h = getDefaultSize(0, heightSpec);
		// Video size is 0 until the player reports it; the size-change listener triggers a new
		// layout when it does.
		int vw = mp == null ? 0 : mp.getVideoWidth(), vh = mp == null ? 0 : mp.getVideoHeight();
		if (displayMode == 0 && vw > 0 && vh > 0) {
			// Example: in a 1920x1080 view, a 640x480 video gives 640*1080 = 691200, which is not
			// over 1920*480 = 921600, so the width becomes 1080*640/480 = 1440, for 1440x1080. In
			// mode 1, or with no known size, the view takes the full space.
			if (vw * h > w * vh) h = w * vh / vw;
			else w = h * vw / vh;
		}
		setMeasuredDimension(w, h);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (mp != null) mp.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Detaches the display without stopping playback.
		if (mp != null) mp.setDisplay(null);
	}
}
