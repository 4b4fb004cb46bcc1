/*
 * Computes the hex SHA-1 of a stream's first bytes, or of a whole file, and gives null on any
 * failure.
 */
package com.alnolia.player.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/** The cid of a video: the SHA-1 of its content, in hex. */
public class CidUtil {

	/** Reads length bytes at most, and closes the stream; null on an I/O error. */
	public static String getStreamCid(InputStream in, long length) {
		try (InputStream s = in) {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] buf = new byte[65536];
			int n;
			// Reads at most one 64 KiB buffer per pass and never past length; it stops at end of
			// stream or when length reaches 0. A length of 0 hashes nothing.
			while (length > 0 && (n = s.read(buf, 0, (int) Math.min(buf.length, length))) > 0) {
				sha1.update(buf, 0, n);
				length -= n;
			}
			// The 040 padding keeps leading zeros that BigInteger drops, so the result is always
			// 40 hex digits.
			return String.format("%040x", new BigInteger(1, sha1.digest()));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getFileCid(String path) {
		try {
			// Long.MAX_VALUE means the whole file; a file that cannot be opened gives null.
			return getStreamCid(new FileInputStream(path), Long.MAX_VALUE);
		} catch (IOException e) {
			return null;
		}
	}
}
