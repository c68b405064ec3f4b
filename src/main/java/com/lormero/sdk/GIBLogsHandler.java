/*
 * Callback interface through which v passes on each log message that passes its level filter, with
 * the level, tag and text.
 */
package com.lormero.sdk;

/**
 * Получатель сообщений журнала SDK.
 */
public interface GIBLogsHandler {

    void onLog(int level, String tag, String message);
}
