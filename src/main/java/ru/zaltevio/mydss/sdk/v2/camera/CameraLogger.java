/*
 * Sends camera module messages to the Android log at debug level.
 */
package ru.zaltevio.mydss.sdk.v2.camera;

import android.util.Log;

/**
 * Логгер модуля камеры.
 */
final class CameraLogger {

    static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
