/*
 * Holds the session data the service reads on each pass: login, session id, named attributes and a
 * queue of custom events. The last constructed instance is kept in a static field, so s can add
 * events and request sends without a reference. a(MobileSdkService) links the instance and the
 * service both ways. Data set before linking is kept and sent with the first payload.
 */
package com.lormero.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Атрибуты сессии: логин, идентификатор сессии, атрибуты и пользовательские события.
 * Пока служба не запущена, они копятся и уходят с первой отправкой.
 */
final class l {

    /** Атрибут с типом значения. */
    static final class Attr {
        final String value;
        final int type;

        Attr(String value, int type) {
            this.value = value;
            this.type = type;
        }
    }

    private static volatile l current;

    private MobileSdkService service;
    private String login;
    private String sessionId;
    private final Map<String, Attr> attributes = new LinkedHashMap<String, Attr>();
    private final List<String> customEvents = new ArrayList<String>();

    l() {
        // Each new instance replaces the static one, so the last l created receives events from s.
        current = this;
    }

    synchronized void a(MobileSdkService srv) {
        service = srv;
        srv.setAttributes(this);
    }

    synchronized void a(String name, String value, int type) {
        // A repeated name replaces the old value but keeps its insertion position in the
        // LinkedHashMap.
        attributes.put(name, new Attr(value, type));
    }

    synchronized void b(String customEvent) {
        customEvents.add(customEvent);
    }

    /** Отправить атрибуты сразу. */
    void c() {
        MobileSdkService srv;
        // The service is read under the lock, but sendNow runs outside it, so no lock of l is held
        // while the service takes its own monitor.
        synchronized (this) {
            srv = service;
        }
        if (srv != null)
            srv.sendNow();
    }

    synchronized void c(String login) {
        this.login = login;
    }

    synchronized void d(String sessionId) {
        this.sessionId = sessionId;
    }

    synchronized String login() {
        return login;
    }

    synchronized String sessionId() {
        return sessionId;
    }

    synchronized Map<String, Attr> attributes() {
        // Copied under the lock, so the worker can iterate while callers keep adding.
        return new LinkedHashMap<String, Attr>(attributes);
    }

    /** Забрать пользовательские события. */
    synchronized List<String> takeEvents() {
        List<String> copy = new ArrayList<String>(customEvents);
        customEvents.clear();
        return copy;
    }

    /** Событие SDK (например, из WebView) как пользовательское событие. */
    static void event(String event) {
        l attrs = current;
        // Before any l exists, the event is dropped.
        if (attrs != null)
            attrs.b(event);
    }

    /** Отправка по запросу страницы WebView. */
    static void sendNow() {
        l attrs = current;
        if (attrs != null)
            attrs.c();
    }
}
