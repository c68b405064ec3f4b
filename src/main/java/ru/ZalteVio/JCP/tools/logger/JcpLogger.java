/*
 * Sends the library's diagnostic messages to the Android log under one tag, with each line
 * prefixed by a class and method name taken from the call stack. Each writing method first asks
 * Log.isLoggable whether a fixed Android level is on for the tag, and does nothing otherwise. So
 * the stack walk, string building and hex encoding run only when output will be written. Byte
 * buffers are rendered through a hex dump encoder, and the format methods fill numbered {n}
 * placeholders.
 */
package ru.ZalteVio.JCP.tools.logger;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import ru.ZalteVio.JCP.Util.CharacterEncoder;
import ru.ZalteVio.JCP.Util.HexDumpEncoder;
import ru.ZalteVio.JCP.tools.HexString;

public final class JcpLogger implements DefaultLoggerInterface {
	
	/**
	 * Both the Log.isLoggable checks and the output use this tag, so the tag's configured log
	 * level switches all output of this class together.
	 */
	private static final String TAG = "JCP";
	
	/**
	 * Index 0 of the trace is this helper, 1 is the public logging method that called it, and 2 is
	 * that method's caller, so frame 3 names the method one level above the code that called the
	 * logger. Calling this helper through any extra layer shifts the frame, and a stack shallower
	 * than four frames would throw ArrayIndexOutOfBoundsException.
	 */
	private CallerLocation getCallerLocation() {

		// take the stack frame three levels up from this helper
		final StackTraceElement st = new Throwable().getStackTrace()[3];

		final String className = st.getClassName();
		final String methodName = st.getMethodName();
		
		CallerLocation ret = new CallerLocation(this, className, methodName);
		return ret;
		
	}

	/**
	 * Logs at VERBOSE: the prefix, the message and the category's string form, then the encoded
	 * hex dump of the buffer.
	 */
	@Override
	public void dump(String msg, Object category, ByteBuffer buffer) {

		if(Log.isLoggable(TAG, Log.VERBOSE)) {

			CallerLocation cl = getCallerLocation();

			final CharacterEncoder hexDump = new HexDumpEncoder();
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Writes a newline first so the hex dump begins on its own line instead of running on
			// after the category text.
			baos.write('\n');
			try {
				// If encoding throws IOException the empty catch drops the whole message, because
				// Log.v is only reached after encoding succeeds.
				hexDump.encodeBuffer(buffer, baos);
				// For class a.B, method run, msg "key" and category 1, the first line reads
				// "a.B.run :: key :: 1", followed by the dump lines.
				Log.v(TAG,  cl.className + "." + cl.methodName +  " :: " + msg + " :: " + category + new String(baos.toByteArray()));
			} catch (IOException e) {}

		}

	}

	/**
	 * Gives the same output as the categorised dump minus the category, but is gated on DEBUG
	 * while still written with Log.v.
	 */
	@Override
	public void dump(String msg, ByteBuffer buffer) {

		if(Log.isLoggable(TAG, Log.DEBUG)) {

			CallerLocation cl = getCallerLocation();

			final CharacterEncoder hexDump = new HexDumpEncoder();
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			baos.write('\n');
			try {
				hexDump.encodeBuffer(buffer, baos);
				Log.v(TAG,  cl.className + "." + cl.methodName +  " :: " + msg + new String(baos.toByteArray()));
			} catch (IOException e) {}

		}

	}

	/**
	 * Entry and exit markers are gated and written at DEBUG. The overloads with arguments append
	 * each argument's string form after " :: ", and a null argument prints as null.
	 */
	@Override
	public void enter() {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  enter");
		}
	}

	@Override
	public void enter(Object obj) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  enter :: " + obj);
		}
	}

	@Override
	public void enter(Object obj1, Object obj2) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();		
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  enter :: " + obj1 + " :: " + obj2);
		}
	}

	@Override
	public void enter(Object obj1, Object obj2, Object obj3) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  enter :: " + obj1 + " :: " + obj2 + " :: " + obj3);
		}
	}

	/**
	 * Gated and written at WARN, while the overload taking a message and a Throwable uses ERROR.
	 */
	@Override
	public void error(String msg) {
		if(Log.isLoggable(TAG, Log.WARN)) {
			CallerLocation cl = getCallerLocation();
			Log.w(TAG,  cl.className + "." + cl.methodName + " :: " + msg);	
		}
	}

	@Override
	public void error(String msg, Throwable t) {
		// t must not be null because getMessage is called on it. A null message prints as null,
		// and passing t to Log.e adds its stack trace.
		if(Log.isLoggable(TAG, Log.ERROR)) {
			CallerLocation cl = getCallerLocation();
			Log.e(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + t.getMessage(), t);	
		}
	}

	@Override
	public void error(Throwable t) {
		if(Log.isLoggable(TAG, Log.WARN)) {
			CallerLocation cl = getCallerLocation();
			Log.w(TAG,  cl.className + "." + cl.methodName + " :: " + t.getMessage(), t);	
		}
	}

	@Override
	public void errorDebug(String msg) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + msg);	
		}
	}

	@Override
	public void exit() {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  exit");	
		}
	}

	@Override
	public void exit(Object obj) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  exit :: " + obj);	
		}
	}

	@Override
	public void fatal(String msg) {
		if(Log.isLoggable(TAG, Log.ERROR)) {
			CallerLocation cl = getCallerLocation();
			Log.e(TAG,  cl.className + "." + cl.methodName + " :: " + msg);	
		}
	}

	@Override
	public void fatal(String msg, Throwable throwable) {
		if(Log.isLoggable(TAG, Log.ERROR)) {
			CallerLocation cl = getCallerLocation();
			Log.e(TAG,  cl.className + "." + cl.methodName + " :: " + msg, throwable);	
		}
	}

	/**
	 * Appends the throwable's toString, which gives its class name and message, and passes no
	 * Throwable to Log.e, so no stack trace is printed.
	 */
	@Override
	public void fatal(Throwable throwable) {
		if(Log.isLoggable(TAG, Log.ERROR)) {
			CallerLocation cl = getCallerLocation();
			Log.e(TAG,  cl.className + "." + cl.methodName + " :: " + throwable);	
		}
	}

	@Override
	public void ignoredException(String lng, Throwable t) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + lng + " :: " + t.getMessage(), t);	
		}
	}

	@Override
	public void ignoredException(Throwable t) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + t.getMessage(), t);	
		}
	}

	/**
	 * Passes level straight to Log.isLoggable, so callers must use Android levels such as
	 * Log.DEBUG rather than java.util.logging values.
	 */
	@Override
	public boolean isLogEnabled(int level) {
		return Log.isLoggable(TAG, level);
	}

	/**
	 * Logged at INFO as "prefs :: key = value", with prefs printed through its toString.
	 */
	@Override
	public void pref(Preferences prefs, String key, Object value) {
		if(Log.isLoggable(TAG, Log.INFO)) {
			CallerLocation cl = getCallerLocation();
			Log.i(TAG,  cl.className + "." + cl.methodName + " :: " + prefs + " :: " + key + " = " + value);	
		}
	}

	/**
	 * The sub-level markers mirror enter and exit at DEBUG, using "sub enter" and "sub exit" text.
	 */
	@Override
	public void subEnter() {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  sub enter");	
		}
	}

	@Override
	public void subEnter(Object obj) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  sub enter :: " + obj);	
		}
	}

	@Override
	public void subEnter(Object obj1, Object obj2) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  sub enter :: " + obj1 + " :: " + obj2);	
		}
	}

	@Override
	public void subExit() {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  sub exit");	
		}
	}

	@Override
	public void subExit(Object obj) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " ::  sub exit :: " + obj);	
		}
	}

	@Override
	public void subThrown(String msg, Throwable t) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + t.getMessage(), t);	
		}
	}

	@Override
	public void subThrown(Throwable t) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + t.getMessage(), t);	
		}
	}

	/**
	 * For every subTrace overload the output level is Android DEBUG, whatever Level is passed.
	 */
	@Override
	public void subTrace(Level level, String msg) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + msg);	
		}
	}

	@Override
	public void subTrace(Level level, String msg, Object obj) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + obj);	
		}
	}

	@Override
	public void subTrace(Level level, String msg, Throwable t) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + t.getMessage(), t);	
		}
	}

	@Override
	public void subTraceArray(Level level, String msg, byte[] arr) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + HexString.toHex(arr));	
		}
	}

	@Override
	public void subTraceArray(Level level, String msg, int[] arr) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			Log.d(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + HexString.toHex(arr));	
		}
	}

	/**
	 * Replaces each {i} with objectsList[i] for i below the list length, so msg "{0} of {1}" with
	 * ("a", 3) becomes "a of 3". Placeholders with no matching index stay literal, extra objects
	 * are ignored, and a null object prints as null.
	 */
	@Override
	public void subTraceFormat(Level level, String msg, Object... objectsList) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			CallerLocation cl = getCallerLocation();
			String s1 = msg;
			String current_el;
			int i = 0;
			while (i < objectsList.length) {
				current_el = "{" + i + "}";
				// The test checks the original msg but the replacement runs on s1, so an earlier
				// inserted value can be replaced again. For example, msg "{0}{1}" with ("{1}",
				// "x") gives "{1}{1}" after i=0 and "xx" after i=1.
				if (msg.contains(current_el)) {
					s1 = s1.replace(current_el, "" + objectsList[i]);
				}
				i++;
			}
			Log.d(TAG, cl.className + "." + cl.methodName + " :: " + s1);
		}
	}

	@Override
	public void thrown(String msg, Throwable t) {
		if(Log.isLoggable(TAG, Log.WARN)) {
			CallerLocation cl = getCallerLocation();
			Log.w(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + t.getMessage(), t);	
		}
	}

	@Override
	public void thrown(Throwable t) {
		if(Log.isLoggable(TAG, Log.WARN)) {
			CallerLocation cl = getCallerLocation();
			Log.w(TAG,  cl.className + "." + cl.methodName + " :: " + t.getMessage(), t);	
		}
	}

	/**
	 * Plain trace messages are gated and written at INFO, one level above the DEBUG used by the
	 * sub-level methods.
	 */
	@Override
	public void trace(String msg) {
		if(Log.isLoggable(TAG, Log.INFO)) {
			CallerLocation cl = getCallerLocation();
			Log.i(TAG,  cl.className + "." + cl.methodName + " :: " + msg);	
		}
	}

	@Override
	public void trace(String msg, Object obj) {
		if(Log.isLoggable(TAG, Log.INFO)) {
			CallerLocation cl = getCallerLocation();
			Log.i(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + obj);	
		}
	}

	@Override
	public void trace(String msg, Throwable t) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			CallerLocation cl = getCallerLocation();   
			Log.i(TAG,  cl.className + "." + cl.methodName + " :: " + msg + " :: " + t.getMessage(), t); 
		}
	}

	/**
	 * Uses the same substitution as subTraceFormat, written at INFO instead of DEBUG.
	 */
	@Override
	public void traceFormat(String msg, Object... objectsList) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			CallerLocation cl = getCallerLocation();
			String s1 = msg;
			String current_el;
			int i = 0;
			while (i < objectsList.length) {
				current_el = "{" + i + "}";
				if (msg.contains(current_el)) {
					s1 = s1.replace(current_el, "" + objectsList[i]);
				}
				i++;
			}
			Log.i(TAG, cl.className + "." + cl.methodName + " :: " + s1);
		}
	}

}
