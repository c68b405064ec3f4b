/*
 * Keeps a process-wide log tag and an in-memory message log capped at 500 lines; appending and
 * reading both lock the same list.
 */
package ru.alrotia.ACSPVPN.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Общие настройки клиента: тег журнала и журнал сообщений, который показывает приложение.
 */
public final class GlobalSettingsDispatcher {

    private static final int MAX_LOG_LINES = 500;
    private static final List<String> LOG = new ArrayList<String>();
    private static volatile String tag = Constants.TAG;

    private GlobalSettingsDispatcher() {
    }

    public static String getTag() {
        return tag;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void appendLog(String message) {
        synchronized (LOG) {
            LOG.add(message);
            // The oldest lines are dropped first, so the 501st message pushes out the first.
            while (LOG.size() > MAX_LOG_LINES)
                LOG.remove(0);
        }
    }

    public static List<String> getLog() {
        synchronized (LOG) {
            // Returns a copy made under the lock, so the caller can iterate it while other threads
            // keep appending.
            return Collections.unmodifiableList(new ArrayList<String>(LOG));
        }
    }
}
