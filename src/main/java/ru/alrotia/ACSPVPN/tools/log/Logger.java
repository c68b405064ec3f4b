package ru.alrotia.ACSPVPN.tools.log;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import ru.alrotia.ACSPVPN.tools.Constants;
import ru.alrotia.ACSPVPN.tools.GlobalSettingsDispatcher;

/**
 * Journalizing.
 */
public class Logger implements Constants
{
    /**
     * Debug logging of information. Writes the message to LogCat and to the application log.
     * Null messages are ignored.
     *
     * @param message   Text to log.
     */
    public static void d(String message)
    {
        if (message != null) {
            Log.d(GlobalSettingsDispatcher.getTag(), message);
            GlobalSettingsDispatcher.appendLog(message);
        }
    }

    /**
     * Error logging. Writes the message to LogCat and to the application log.
     * Null messages are ignored.
     *
     * @param message   Text to log.
     */
    public static void e(String message)
    {
        e(message, null);
    }

    /**
     * Error logging with saving exception state into the journal. Writes the message to LogCat
     * and to the application log; if an exception is given, its stack trace is appended as well.
     * Null messages are ignored.
     *
     * @param message   Text to log.
     * @param e         Exception with error details.
     */
    public static void e(String message, Throwable e)
    {
        if (message != null) {
            if (e != null) {
                // When an exception is given, the message is appended first and then the stack
                // trace text is appended as a separate entry. With no exception, only the message
                // is appended.
                Log.e(GlobalSettingsDispatcher.getTag(), message, e);
                GlobalSettingsDispatcher.appendLog(message);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The stack trace is captured into memory so it can be written to the application
                // log as text.
                e.printStackTrace(new PrintStream(os));
                message = os.toString();
            } else Log.e(GlobalSettingsDispatcher.getTag(), message);
            GlobalSettingsDispatcher.appendLog(message);
        }
    }
}
