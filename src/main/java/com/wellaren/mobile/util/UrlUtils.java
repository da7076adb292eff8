/*
 * Content types are checked by prefix, and names are hex MD5 digests, so the same link always maps
 * to the same 32-character name.
 */
package com.wellaren.mobile.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Helpers for downloaded links: content type checks and cache names. */
public final class UrlUtils {
	private UrlUtils() {
	}

	/** True for image types, and when the server named no type. */
	public static boolean isValidContentType(String contentType) {
		// The type is trimmed and lowercased first, so " Image/PNG" passes while "text/html" does
		// not.
		return contentType == null || contentType.trim().toLowerCase().startsWith("image/");
	}

	/** Hex MD5 of the bytes: stream hashes, and cache names of links. */
	public static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
				// exactly two hex digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The name a file downloaded from link is cached under. */
	public static String toCacheName(String link) {
		// UTF-8 makes the name independent of the device's default charset.
		return md5(link.getBytes(StandardCharsets.UTF_8));
	}
}
