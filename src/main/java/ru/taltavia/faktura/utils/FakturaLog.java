/*
 * Thin static wrapper over android.util.Log at fixed levels; every message goes through
 * String.valueOf, so a null message is logged as the text "null" instead of being handed to Log as
 * null.
 */
package ru.taltavia.faktura.utils;

import android.util.Log;

/**
 * The app's log.
 */
public final class FakturaLog {

	private FakturaLog() {
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void d(String tag, String message, Throwable throwable) {
		Log.d(tag, String.valueOf(message), throwable);
	}

	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, String.valueOf(message), throwable);
	}
}
