/*
 * Static logging entry point for the provider. It forwards every call to a single
 * DefaultLoggerInterface instance, which is created only when Platform.isAndroid is true.
 * Otherwise the instance is null and every method does nothing, so callers can log without
 * checking the platform. The sub-trace variants always log at Level.FINE.
 */
package ru.ZalteVio.JCP.tools;

import java.util.logging.Level;

import ru.ZalteVio.JCP.tools.logger.DefaultLoggerInterface;
import ru.ZalteVio.JCP.tools.logger.JcpLogger;

/**
 * Статический журнал провайдера. Записи передаются в JcpLogger (logcat), когда код работает
 * на Android; вне Android журнал молчит.
 */
public final class JCPLogger {

    /**
     * Chosen once, when the class is initialised, from Platform.isAndroid; it does not change
     * while the process runs.
     */
    private static final DefaultLoggerInterface LOGGER =
        Platform.isAndroid ? new JcpLogger() : null;

    private JCPLogger() {
    }

    public static void enter() {
        if (LOGGER != null) LOGGER.enter();
    }

    public static void exit() {
        if (LOGGER != null) LOGGER.exit();
    }

    public static void error(String msg) {
        if (LOGGER != null) LOGGER.error(msg);
    }

    public static void error(Throwable t) {
        if (LOGGER != null) LOGGER.error(t);
    }

    public static void error(String msg, Throwable t) {
        if (LOGGER != null) LOGGER.error(msg, t);
    }

    public static void error(String msg, int value) {
        // The number is appended to the message text, so "code=" with 5 logs "code=5".
        if (LOGGER != null) LOGGER.error(msg + value);
    }

    public static void errorDebug(String msg) {
        if (LOGGER != null) LOGGER.errorDebug(msg);
    }

    public static void fatal(String msg) {
        if (LOGGER != null) LOGGER.fatal(msg);
    }

    public static void fatal(Throwable t) {
        if (LOGGER != null) LOGGER.fatal(t);
    }

    public static void fatal(String msg, Throwable t) {
        if (LOGGER != null) LOGGER.fatal(msg, t);
    }

    public static void ignoredException(Throwable t) {
        // Records an exception that was deliberately swallowed; unlike error or fatal, it does not
        // signal a failure.
        if (LOGGER != null) LOGGER.ignoredException(t);
    }

    public static void subThrown(Throwable t) {
        if (LOGGER != null) LOGGER.subThrown(t);
    }

    public static void thrown(Throwable t) {
        if (LOGGER != null) LOGGER.thrown(t);
    }

    public static void trace(String msg) {
        if (LOGGER != null) LOGGER.trace(msg);
    }

    public static void trace(String msg, Object obj) {
        if (LOGGER != null) LOGGER.trace(msg, obj);
    }

    public static void subTrace(String msg) {
        // All sub-trace calls pass Level.FINE; callers of this class cannot choose a different
        // level.
        if (LOGGER != null) LOGGER.subTrace(Level.FINE, msg);
    }

    public static void subTrace(String msg, Object obj) {
        if (LOGGER != null) LOGGER.subTrace(Level.FINE, msg, obj);
    }

    public static void subTrace(String msg, int value) {
        // The int is boxed so that the Object overload of the underlying logger receives it.
        if (LOGGER != null) LOGGER.subTrace(Level.FINE, msg, Integer.valueOf(value));
    }

    public static void subTraceFormat(String msg, Object... objects) {
        // The varargs array is passed straight to the logger, which does the formatting.
        if (LOGGER != null) LOGGER.subTraceFormat(Level.FINE, msg, objects);
    }
}
