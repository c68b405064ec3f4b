/*
 * Static logger that filters messages by a global level, then hands each message that passes to
 * the optional GIBLogsHandler and to logcat. The default level is WARN. a(Context) sets INFO for
 * debuggable apps and e() sets VERBOSE, with the last call winning.
 */
package com.lormero.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Журнал SDK: уровень, logcat и внешний получатель сообщений.
 */
final class v {

    /** Уровни журнала. */
    enum a {
        NO, ERROR, WARN, INFO, VERBOSE
    }

    private static volatile a level = a.WARN;
    private static volatile GIBLogsHandler handler;
    private static volatile boolean started;

    private v() {
    }

    static void a(Context context) {
        if (a1.d(context))
            level = a.INFO;
    }

    static void a(GIBLogsHandler logsHandler) {
        handler = logsHandler;
    }

    /** Включить подробный журнал. */
    static void e() {
        level = a.VERBOSE;
    }

    /** Служба запущена. */
    static void f() {
        started = true;
    }

    /** Служба остановлена. */
    static void a() {
        started = false;
    }

    static boolean isStarted() {
        return started;
    }

    private static void log(a msgLevel, String tag, String message) {
        // A lower ordinal is more severe. With WARN (2), ERROR and WARN pass while INFO (3) and
        // VERBOSE (4) are dropped; with NO (0) as the level, everything is dropped.
        if (msgLevel.ordinal() > level.ordinal())
            return;
        GIBLogsHandler h = handler;
        if (h != null)
            h.onLog(msgLevel.ordinal(), tag, message);
        try {
            switch (msgLevel) {
                case ERROR: Log.e(tag, message); break;
                case WARN: Log.w(tag, message); break;
                case INFO: Log.i(tag, message); break;
                // VERBOSE goes to logcat at debug priority.
                default: Log.d(tag, message);
            }
        } catch (RuntimeException ignored) {
            // no logcat outside Android
        }
    }

    static void b(String tag, String message) {
        log(a.WARN, tag, message);
    }

    static void c(String tag, String message) {
        log(a.INFO, tag, message);
    }

    static void d(String tag, String message) {
        log(a.VERBOSE, tag, message);
    }

    static void err(String tag, String message) {
        log(a.ERROR, tag, message);
    }
}
