/*
 * Static facade over JCPLogger: trace and subTrace always forward, while the formatted variants
 * are gated by subTraceEnabled.
 */
package ru.ZalteVio.ssl.android;

import java.text.MessageFormat;

import ru.ZalteVio.JCP.tools.JCPLogger;

/**
 * Журнал JTLS (через журнал JCP).
 */
public final class SSLLogger {

    /**
     * volatile so a change made on one thread is seen by all; it affects only the formatted
     * methods.
     */
    private static volatile boolean subTraceEnabled = false;

    private SSLLogger() {
    }

    public static boolean isSubTraceEnabled() {
        return subTraceEnabled;
    }

    public static void setSubTraceEnabled(boolean enabled) {
        subTraceEnabled = enabled;
    }

    public static void trace(String msg) {
        JCPLogger.trace(msg);
    }

    public static void subTrace(String msg) {
        JCPLogger.subTrace(msg);
    }

    public static void subTrace(String msg, String arg) {
        JCPLogger.subTrace(msg, arg);
    }

    public static void subTraceFormat(String pattern, String a, String b) {
        // The pattern takes MessageFormat placeholders {0} and {1}; formatting is skipped entirely
        // when disabled.
        if (subTraceEnabled)
            JCPLogger.subTrace(MessageFormat.format(pattern, a, b));
    }

    public static void subSubTraceFormat(String pattern, String a, String b) {
        // Same as subTraceFormat; there is no separate level.
        subTraceFormat(pattern, a, b);
    }
}
