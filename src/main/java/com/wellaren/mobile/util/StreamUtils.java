/*
 * Both methods are buffered loops over a stream, 8192 units at a time, and neither closes the
 * stream it reads.
 */
package com.wellaren.mobile.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/** Reads whole streams as text, or copies them. */
public final class StreamUtils {
	private StreamUtils() {
	}

	/** The whole stream decoded with charsetName, or null if the stream is null or fails. */
	public static StringBuilder readAll(InputStream in, String charsetName) {
		if (in == null) {
			return null;
		}
		try {
			// An unknown charsetName throws here and, like a read error, ends in a logged null.
			Reader reader = new InputStreamReader(in, charsetName);
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[8192];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				// Only count chars are appended, since the last read usually fills only part of
				// the buffer.
				text.append(buffer, 0, count);
			}
			return text;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}

	/** Copies the rest of in to out; closes neither. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// Writes only the bytes actually read, never the whole buffer.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
