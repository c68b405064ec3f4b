/*
 * Logging contract that JCPLogger forwards to. It has plain methods for errors, fatal errors,
 * traces and method entry/exit, sub-variants that also take a java.util.logging.Level, and dump
 * methods for ByteBuffer contents.
 */
package ru.ZalteVio.JCP.tools.logger;

import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.prefs.Preferences;

/**
 * Интерфейс журнала провайдера: реализация (JcpLogger) пишет в logcat.
 */
public interface DefaultLoggerInterface {
	/**
	 * Logs a ByteBuffer's contents under a message, with an optional category object.
	 */
	void dump(String msg, Object category, ByteBuffer buffer);
	void dump(String msg, ByteBuffer buffer);
	void enter();
	void enter(Object obj);
	void enter(Object obj1, Object obj2);
	void enter(Object obj1, Object obj2, Object obj3);
	void error(String msg);
	void error(String msg, Throwable t);
	void error(Throwable t);
	void errorDebug(String msg);
	void exit();
	void exit(Object obj);
	void fatal(String msg);
	void fatal(String msg, Throwable throwable);
	void fatal(Throwable throwable);
	/**
	 * Variant that also takes a string argument, used as it stands.
	 */
	void ignoredException(String lng, Throwable t);
	void ignoredException(Throwable t);
	/**
	 * Takes an int level, unlike the sub-trace methods, which take a Level object.
	 */
	boolean isLogEnabled(int level);
	/**
	 * Logs a preference key and value from the given Preferences node.
	 */
	void pref(Preferences prefs, String key, Object value);
	void subEnter();
	void subEnter(Object obj);
	void subEnter(Object obj1, Object obj2);
	void subExit();
	void subExit(Object obj);
	void subThrown(String msg, Throwable t);
	void subThrown(Throwable t);
	/**
	 * The sub-trace methods take a Level on each call; JCPLogger always passes Level.FINE.
	 */
	void subTrace(Level level, String msg);
	void subTrace(Level level, String msg, Object obj);
	void subTrace(Level level, String msg, Throwable t);
	void subTraceArray(Level level, String msg, byte[] arr);
	void subTraceArray(Level level, String msg, int[] arr);
	/**
	 * Formats the message with the argument list; also used by JCPLogger.subTraceFormat.
	 */
	void subTraceFormat(Level level, String msg, Object... objectsList);
	void thrown(String msg, Throwable t);
	void thrown(Throwable t);
	void trace(String msg);
	void trace(String msg, Object obj);
	void trace(String msg, Throwable t);
	void traceFormat(String msg, Object... objectsList);
}
