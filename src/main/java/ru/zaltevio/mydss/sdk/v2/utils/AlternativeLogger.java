/*
 * Logging interface whose default methods send verbose, debug, warn, error and info messages, with
 * or without a Throwable, straight to android.util.Log. An implementation can override any of them
 * to send that level elsewhere and leave the rest on the platform log.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import android.util.Log;

public interface AlternativeLogger {

    // Verbose
    default int v(final String tag, final String message) {
        // Each default returns what the matching Log call returns, the number of bytes written, so
        // an override should return an int with the same meaning.
        return Log.v(tag, message);
    }

    // Debug
    default int d(final String tag, final String message) {
        return Log.d(tag, message);
    }

    // Warn
    default int w(final String tag, final String message) {
        return Log.w(tag, message);
    }

    // Error
    default int e(final String tag, final String message) {
        return Log.e(tag, message);
    }

    // Info
    default int i(final String tag, final String message) {
        return Log.i(tag, message);
    }

    // Verbose
    default int v(final String tag, final String message, final Throwable t) {
        return Log.v(tag, message, t);
    }

    // Debug
    default int d(final String tag, final String message, final Throwable t) {
        return Log.d(tag, message, t);
    }

    // Warn
    default int w(final String tag, final String message, final Throwable t) {
        return Log.w(tag, message, t);
    }

    // Error
    default int e(final String tag, final String message, final Throwable t) {
        return Log.e(tag, message, t);
    }

    // Info
    default int i(final String tag, final String message, final Throwable t) {
        return Log.i(tag, message, t);
    }
}
