/*
 * Tests how PlayMultiVideoActivity finds, parses and shows subtitles: a local .srt beside the
 * video, a search result for an odd file name, burned-in subtitles flagged by the property reply
 * or by the name, the SRT parser's edge cases, and a video on a Samba share. Files written to the
 * served folder act as the server's data, and hardsub.txt lists the cids that SubtitleServer
 * reports as burned in.
 */
package com.alnolia.player.activity;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.alnolia.player.event.LocalSubtitleEvent;
import com.alnolia.player.subtitle.SubtitleTrack;
import com.xunlei.tv.player.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.nio.file.*;
import java.security.MessageDigest;

public class SubtitleTest extends PlayerTestBase {

	/**
	 * A single cue from 4000 to 8000 ms, a Chinese line over an English one; the tests read it
	 * with shownAt(a, 5000) and expect it on screen.
	 */
	static final String SRT = "1\n00:00:04,000 --> 00:00:08,000\n中文\nEnglish\n";

	static CharSequence shownAt(PlayMultiVideoActivity a, int ms) throws Exception {
		waitFor(() -> a.subtitleTrack != null);
		idle(ms);
		return ((TextView) a.findViewById(R.id.txtSubtitles)).getText();
	}

	/**
	 * Gives lowercase hex padded to 40 digits by %040x, and signum 1 keeps the BigInteger
	 * positive. getBytes uses the platform charset, which makes no difference for ASCII input such
	 * as the content built in the Samba test.
	 */
	static String sha1(String s) throws Exception {
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(s.getBytes())));
	}

	@Test
	public void aLocalSubtitleShowsAndAStaleLoadIsDropped() throws Exception {
		String srt = write("videos/movie.srt", SRT).getPath();
		PlayMultiVideoActivity a = playLocal("movie.mkv");
		assertEquals("中文\nEnglish", shownAt(a, 5000).toString());
		SubtitleTrack track = a.subtitleTrack;
		// A LocalSubtitleEvent carrying 0 must leave the current track object in place, even
		// though the track it carries parses fine.
		EventBus.getDefault().post(new LocalSubtitleEvent(0, SubtitleTrack.parse(srt)));
		idle(100);
		assertSame(track, a.subtitleTrack);
	}

	@Test
	public void anOnlineSubtitleIsFoundAndOnlyItsChineseLineEnlarged() throws Exception {
		// Written at the folder root, which SubtitleServer lists for searches. The +, & and space
		// in the name must survive URL encoding both ways, and the <b> tag must not reach the
		// shown text.
		write("a+b & c.中英.srt", SRT.replace("中文", "<b>中文</b>"));
		Spanned text = (Spanned) shownAt(playLocal("a+b & c.mkv"), 5000);
		assertEquals("中文\nEnglish", text.toString());
		// The text is ten chars, and the first RelativeSizeSpan ends at 2, so only 中文 is enlarged.
		assertEquals(2, text.getSpanEnd(text.getSpans(0, 9, RelativeSizeSpan.class)[0]));
	}

	@Test
	public void burnedInSubtitlesFromTheServerOrTheNamePickNone() throws Exception {
		write("videos/movie.中字.srt", SRT);
		// hardsub.txt lists only the cid for movie.mkv, while the second name carries 中字 instead.
		// Both must still report From=none and keep more than one display entry.
		write("hardsub.txt", sha1("movie.mkv"));
		for (String name : new String[] {"movie.mkv", "movie.中字.mkv"}) {
			PlayMultiVideoActivity a = playLocal(name);
			waitFor(() -> subtitleUse() != null);
			assertTrue(subtitleUse().contains("From=none"));
			assertTrue(a.subtitleModel.hasHardSubtitle() && a.subtitleModel.getDisplaySubtitleList().size() > 1);
			// Destroying the first activity and clearing the Robolectric log keep the first pass's
			// output from satisfying the second waitFor.
			controllers.remove(0).destroy();
			ShadowLog.clear();
		}
	}

	@Test
	public void srtRules() throws Exception {
		SubtitleTrack t = SubtitleTrack.parse(write("r.srt", "\uFEFF1\r\n00:00:01,500 --> 00:00:02,000\r\nA\r\n B\r\n\r\n"
			+ "broken\n00:00:03,000\n\n00:01:00.25 --> 01:00:00,000\nC\n").getPath());
		// The BOM and CRLF endings are dropped, and the two text lines join as A<br/>B with B's
		// leading space trimmed.
		assertEquals("A<br/>B", t.getSubtitle(1500).text);
		// The end is exclusive, so the cue covers 1500 to 1999.
		assertNull(t.getSubtitle(2000));
		assertNull(t.getSubtitle(3000));
		// 00:01:00.25 reads .25 as 250 ms, so C starts at 60250. It ends at 3600000, so 3599999
		// still shows it.
		assertNull(t.getSubtitle(60249));
		assertEquals("C", t.getSubtitle(3599999).text);
		// A file with no usable cue and a missing file both give null, not an empty track.
		assertNull(SubtitleTrack.parse(write("e.srt", "1\nno timing\n").getPath()));
		assertNull(SubtitleTrack.parse("/missing.srt"));
	}

	@Test
	public void sizeAndCidOfAVideoOnTheSambaShareReachThePropertyQuery() throws Exception {
		// nanoTime makes the content, and so its SHA-1 cid, unique to this run. The content is
		// ASCII, so its char count equals the byte size that fileSize must match.
		String content = "smb video " + System.nanoTime();
		Files.writeString(Paths.get(System.getenv("SMB_SHARE"), "movie.mkv"), content);
		write("hardsub.txt", sha1(content));
		PlayMultiVideoActivity a = playAfterPlaylist("smb://127.0.0.1:4445/videos/movie.mkv");
		waitFor(() -> a.subtitleModel.hasHardSubtitle());
		assertEquals(content.length(), a.fileSize);
		assertEquals(sha1(content), a.subtitleCid);
	}
}
