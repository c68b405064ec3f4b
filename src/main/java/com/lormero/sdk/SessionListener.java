/*
 * Callback that receives the SessionId field from a successful server answer.
 */
package com.lormero.sdk;

/**
 * Получатель идентификатора сессии, выданного сервером SDK.
 */
public interface SessionListener {

    void onSessionReceived(String sessionId);
}
