/*
 * Parses an .srt file into cues in file order and finds the cue for a playback position. parse
 * reads the whole file, splits it at blank lines, and keeps the first timing line of each block
 * with the lines after it as text.
 */
package com.alnolia.player.subtitle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The cues of an .srt file. */
public class SubtitleTrack {

	/**
	 * Groups: hours (any number of digits), two-digit minutes, two-digit seconds, then 1 to 3
	 * fraction digits after a comma or a dot.
	 */
	private static final String TIME = "(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{1,3})";
	/**
	 * Groups 1 to 4 are the start time and groups 5 to 8 the end time, which is why millis is
	 * called with 1 and 5.
	 */
	private static final Pattern TIMING = Pattern.compile(TIME + "\\s*-->\\s*" + TIME);

	private final List<SubtitleText> cues = new ArrayList<SubtitleText>();

	/** null when the file can't be read or holds no cue */
	public static SubtitleTrack parse(String path) {
		String content;
		try {
			// Decodes as UTF-8; bytes that are not valid UTF-8 become replacement characters
			// instead of failing.
			content = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
		SubtitleTrack track = new SubtitleTrack();
		// A cue is a block up to a blank line: an optional number, its timing, then its text lines.
		for (String block : content.replace("\uFEFF", "").split("\\r?\\n\\s*\\r?\\n")) {
			// Lines before the timing, such as the cue number, are skipped; a block with no timing
			// line adds no cue.
			String[] lines = block.trim().split("\\r?\\n");
			for (int i = 0; i < lines.length; i++) {
				Matcher m = TIMING.matcher(lines[i]);
				if (m.find()) {
					StringBuilder text = new StringBuilder();
					for (int j = i + 1; j < lines.length; j++) {
						// Text lines are trimmed and joined with the break tag; a timing line with
						// no text after it gives a cue with empty text.
						text.append(j > i + 1 ? "<br/>" : "").append(lines[j].trim());
					}
					track.cues.add(new SubtitleText(text.toString(), millis(m, 1), millis(m, 5)));
					// Only the first timing line of a block counts; later lines, even timing-like
					// ones, are text.
					break;
				}
			}
		}
		return track.cues.isEmpty() ? null : track;
	}

	private static long millis(Matcher m, int g) {
		// Example: 01:02:03,4 gives ((1*60+2)*60+3)*1000 = 3723000, and the fraction 4 is padded
		// to 400, so 3723400. The padding makes 45 read 450 and keeps 456 as 456.
		return ((Long.parseLong(m.group(g)) * 60 + Long.parseLong(m.group(g + 1))) * 60 + Long.parseLong(m.group(g + 2))) * 1000
			+ Long.parseLong((m.group(g + 3) + "00").substring(0, 3));
	}

	/** The cue shown at this position, or null between cues. */
	public SubtitleText getSubtitle(long positionMs) {
		// A linear scan in file order: when cues overlap, the earlier one wins.
		for (SubtitleText cue : cues) {
			if (cue.start <= positionMs && positionMs < cue.end) return cue;
		}
		return null;
	}
}
