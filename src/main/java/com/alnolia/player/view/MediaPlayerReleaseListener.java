/*
 * Callback contract with a single method that takes no arguments and returns nothing, for
 * implementers to supply.
 */
package com.alnolia.player.view;

public interface MediaPlayerReleaseListener {
	void onRelease();
}
