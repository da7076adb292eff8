package com.wellaren.mobile.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/** Reads whole streams as text. */
public final class StreamUtils {
	private StreamUtils() {
	}

	/** The whole stream decoded with charsetName, or null if the stream is null or fails. */
	public static StringBuilder readAll(InputStream in, String charsetName) {
		if (in == null) {
			return null;
		}
		try {
			Reader reader = new InputStreamReader(in, charsetName);
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[8192];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				text.append(buffer, 0, count);
			}
			return text;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}
}
