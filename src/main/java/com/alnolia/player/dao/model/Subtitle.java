/*
 * Immutable record of one subtitle choice. What it holds depends on its type, which is a
 * SubtitleType ordinal; GetSubtitleModel is what fills its fields.
 */
package com.alnolia.player.dao.model;

public class Subtitle {

	private final int type;
	/**
	 * Track number for INNER entries; every other creator shown passes -1.
	 */
	private final int index;
	private final String name;
	/**
	 * Set only for LOCAL entries, and null for the others.
	 */
	private final String localpath;
	/**
	 * Set only for ONLINE entries, and null for the others.
	 */
	private final String downloadurl;

	public Subtitle(int type, int index, String name, String localpath, String downloadurl) {
		this.type = type;
		this.index = index;
		this.name = name;
		this.localpath = localpath;
		this.downloadurl = downloadurl;
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getLocalpath() {
		return localpath;
	}

	public String getDownloadurl() {
		return downloadurl;
	}
}
