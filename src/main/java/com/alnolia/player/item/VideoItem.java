/*
 * Mutable holder of a video's file path, plus a duration in an int field that this class only
 * reads.
 */
package com.alnolia.player.item;

public class VideoItem {

	private String filePath;
	private int duration;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getDuration() {
		return duration;
	}
}
