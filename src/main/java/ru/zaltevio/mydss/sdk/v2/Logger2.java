/*
 * Gates every log call on static switches and routes the message either to the alternative logger
 * held in MyDss or, when none is set, to android.util.Log at the matching priority. Both switches
 * start off, so nothing is logged until setLogLevel turns them on.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.util.Log;

import ru.zaltevio.mydss.sdk.v2.utils.AlternativeLogger;

/**
 * Логгер SDK: пишет в android.util.Log или в заданный MyDss.setAlternativeLogger.
 * Уровень задаётся MyDss.DSS_NO_LOGGING (0, выключено) или MyDss.DSS_LOG_DEBUG (1, всё).
 */
class Logger2 {

    static boolean enabled = false;
    static boolean verbose = false;

    static void setLogLevel(int level) {
        // Any level other than DSS_LOG_DEBUG, not only DSS_NO_LOGGING, turns logging off.
        enabled = level == MyDss.DSS_LOG_DEBUG;
        verbose = enabled;
    }

    private static AlternativeLogger out() {
        // Read on every call, so a logger set or cleared later takes effect from the next message.
        return MyDss.alternativeLogger;
    }

    static void logInfo(String tag, String message) {
        if (!enabled) return;
        if (out() != null) out().i(tag, message); else Log.i(tag, message);
    }

    static void logDebug(String tag, String message) {
        if (!enabled) return;
        if (out() != null) out().d(tag, message); else Log.d(tag, message);
    }

    static void logWarning(String tag, String message) {
        if (!enabled) return;
        if (out() != null) out().w(tag, message); else Log.w(tag, message);
    }

    static void logError(String tag, String message) {
        if (!enabled) return;
        if (out() != null) out().e(tag, message); else Log.e(tag, message);
    }

    static void logVerbose(String tag, String message) {
        // Needs both switches; setLogLevel keeps them equal, so this level differs from the others
        // only if verbose is changed directly.
        if (!enabled || !verbose) return;
        if (out() != null) out().v(tag, message); else Log.v(tag, message);
    }

    static void logErrorWithThrowable(String tag, String message, Throwable t) {
        if (!enabled) return;
        if (out() != null) out().e(tag, message, t); else Log.e(tag, message, t);
    }

    static void logDebugWithThrowable(String tag, String message, Throwable t) {
        if (!enabled) return;
        if (out() != null) out().d(tag, message, t); else Log.d(tag, message, t);
    }
}
