/*
 * Logs at error level with the stack trace; String.valueOf turns a null message into "null".
 */
package com.wellaren.mobile.util;

import android.util.Log;

/** Writes caught errors to the log; callers go on after logging. */
public final class ErrorLogger {
	private static final String TAG = "FeedReader";

	private ErrorLogger() {
	}

	public static void log(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}
}
