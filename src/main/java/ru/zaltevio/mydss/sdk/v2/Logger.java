/*
 * Forwards each call unchanged to the same-named Logger2 method, so it obeys Logger2's enabled
 * switch and alternative-logger routing; it has no warning or verbose level.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Логгер сетевого слоя и проверки root: те же уровни, что у Logger2.
 */
class Logger {

    static void logInfo(String tag, String message) {
        Logger2.logInfo(tag, message);
    }

    static void logDebug(String tag, String message) {
        Logger2.logDebug(tag, message);
    }

    static void logError(String tag, String message) {
        Logger2.logError(tag, message);
    }

    static void logErrorWithThrowable(String tag, String message, Throwable t) {
        Logger2.logErrorWithThrowable(tag, message, t);
    }
}
