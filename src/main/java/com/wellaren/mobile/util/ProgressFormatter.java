/*
 * Rounds to the nearest whole percent without clamping: 0.126f gives "13%" and 1.5f gives "150%".
 */
package com.wellaren.mobile.util;

/** Formats a completed fraction as a percentage, e.g. 0.3f gives "30%". */
public final class ProgressFormatter {
	private ProgressFormatter() {
	}

	/** NaN or an infinite fraction (a total of 0) gives "0%". */
	public static String format(float fraction) {
		if (Float.isNaN(fraction) || Float.isInfinite(fraction)) {
			fraction = 0f;
		}
		return Math.round(fraction * 100f) + "%";
	}
}
