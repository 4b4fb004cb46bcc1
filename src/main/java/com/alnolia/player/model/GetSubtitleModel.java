/*
 * Holds the subtitle choices for the current video in one list that the menu reads directly, and
 * fetches subtitle content off the main thread. clearSubtitles starts a video's list;
 * loadLocalSubtitles, addInnerSubtitle and setSimilarSubtitle then fill it in, and the list order
 * is the menu order. Loading never returns a value. Results arrive on the EventBus as a
 * LocalSubtitleEvent for a track or a SimilarSubtitleEvent for search results, and callers match
 * tracks by the request id they passed in.
 */
package com.alnolia.player.model;

import com.alnolia.player.api.rest.subtitle.QuerySimilarSubtitle;
import com.alnolia.player.api.rest.subtitle.SubtitleItem;
import com.alnolia.player.app.AppLogger;
import com.alnolia.player.dao.model.Subtitle;
import com.alnolia.player.event.LocalSubtitleEvent;
import com.alnolia.player.event.SimilarSubtitleEvent;
import com.alnolia.player.subtitle.SubtitleTrack;
import com.alnolia.player.subtitle.SubtitleType;
import com.plugin.common.utils.CustomThreadPool;
import com.plugin.common.utils.files.FileDownloader;
import com.plugin.internet.core.RequestExecutor;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The subtitles of the playing video, as the menu lists them; entry 0 is always "none". */
public class GetSubtitleModel {

	/**
	 * Copy-on-write because MenuActivity iterates this same object and removeType removes entries
	 * while iterating it; every iterator sees a fixed snapshot.
	 */
	private final List<Subtitle> subtitles = new CopyOnWriteArrayList<Subtitle>();
	/**
	 * Only clearSubtitles and the setter change it; clearSubtitles resets it to false.
	 */
	private boolean hardSubtitle;

	public List<Subtitle> getDisplaySubtitleList() {
		return subtitles;
	}

	public boolean hasHardSubtitle() {
		return hardSubtitle;
	}

	public void setHasHardSubtitle(boolean hardSubtitle) {
		this.hardSubtitle = hardSubtitle;
	}

	/**
	 * Must run before the list is shown: the list starts empty, and this puts the NONE entry at
	 * index 0, which MenuActivity treats as subtitle 0.
	 */
	public void clearSubtitles() {
		subtitles.clear();
		subtitles.add(new Subtitle(SubtitleType.NONE.ordinal(), -1, "无字幕", null, null));
		hardSubtitle = false;
	}

	/** The first local subtitle, else the first online one, else null. */
	public Subtitle getPreferredSubtitle() {
		Subtitle online = null;
		for (Subtitle s : subtitles) {
			if (s.getType() == SubtitleType.LOCAL.ordinal()) return s;
			if (online == null && s.getType() == SubtitleType.ONLINE.ordinal()) online = s;
		}
		return online;
	}

	public boolean needAutoloadSubtitle() {
		return getPreferredSubtitle() != null;
	}

	/**
	 * Throws when subtitle is null; a null name simply gives false.
	 */
	public static boolean isSubtitleZhEn(Subtitle subtitle) {
		return subtitle.getName() != null && subtitle.getName().contains("中英");
	}

	/** Lists anew the .srt files beside a local video that start with its base name. */
	public void loadLocalSubtitles(String videoPath) {
		// Clears the earlier LOCAL entries first, so calling this again for a video does not
		// duplicate them.
		removeType(SubtitleType.LOCAL);
		File folder = new File(videoPath).getParentFile();
		// Drops only the last extension, so movie.part1.mkv gives movie.part1, and
		// movie.part1.en.srt matches it. A name with no dot stays as it is.
		String base = new File(videoPath).getName().replaceAll("\\.[^.]*$", "");
		// A path with no parent folder lists nothing. The .srt test ignores case, but the
		// base-name prefix test does not.
		String[] names = folder == null ? null : folder.list((d, n) -> n.startsWith(base) && n.toLowerCase().endsWith(".srt"));
		for (int i = 0; names != null && i < names.length; i++) {
			subtitles.add(new Subtitle(SubtitleType.LOCAL.ordinal(), -1, names[i], new File(folder, names[i]).getPath(), null));
		}
	}

	/**
	 * Appends without clearing earlier INNER entries, so callers add each track only once per
	 * video.
	 */
	public void addInnerSubtitle(int index, String name) {
		subtitles.add(new Subtitle(SubtitleType.INNER.ordinal(), index, name, null, null));
	}

	public void setSimilarSubtitle(List<SubtitleItem> items) {
		// Replaces all ONLINE entries with the new results, in their given order, after any other
		// entries.
		removeType(SubtitleType.ONLINE);
		for (SubtitleItem item : items) {
			subtitles.add(new Subtitle(SubtitleType.ONLINE.ordinal(), -1, item.name, null, item.url));
		}
	}

	private void removeType(SubtitleType type) {
		// Removing inside this loop does not disturb it, because the copy-on-write iterator walks
		// the snapshot taken at the start.
		for (Subtitle s : subtitles) {
			if (s.getType() == type.ordinal()) subtitles.remove(s);
		}
	}

	public void querySimilarSubtitle(final String name, final long size) {
		// Runs on a pool thread. Exactly one SimilarSubtitleEvent is posted per call, whether the
		// query succeeds, throws, or returns no sublist.
		CustomThreadPool.asyncWork(() -> {
			List<SubtitleItem> found = null;
			try {
				found = RequestExecutor.execute(new QuerySimilarSubtitle(name, size)).sublist;
			} catch (Exception e) {
				AppLogger.log("[[GetSubtitleModel]] similar query: " + e);
			}
			EventBus.getDefault().post(new SimilarSubtitleEvent(found == null ? new ArrayList<SubtitleItem>() : found));
		});
	}

	public void loadSubtitle(final String path, final long requestId) {
		// Parses on a pool thread and posts whatever parse returns, including null for an
		// unreadable file or one with no cues, together with the caller's id.
		CustomThreadPool.asyncWork(() -> EventBus.getDefault().post(new LocalSubtitleEvent(requestId, SubtitleTrack.parse(path))));
	}

	/** The activity set the downloader up. */
	public void downloadSubTitle(String url, String videoPath, final long requestId) {
		FileDownloader.getInstance(null).postRequest(new FileDownloader.DownloadRequest(url, "srt"),
			(success, localPath) -> {
				// A failed download posts the same null-track event as a failed parse, so
				// subscribers handle a single failure shape.
				if (success) loadSubtitle(localPath, requestId);
				else EventBus.getDefault().post(new LocalSubtitleEvent(requestId, null));
			});
	}
}
