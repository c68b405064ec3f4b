/*
 * Immutable snapshot of one accessibility event from a view: the event type, the child's simple
 * class name and id, and the time it was taken.
 */
package com.lormero.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Событие интерфейса для сбора активности: тип, класс и идентификатор элемента, время.
 */
final class b {

    final int eventType;
    final String viewClass;
    final int viewId;
    final long time;

    private b(int eventType, String viewClass, int viewId, long time) {
        this.eventType = eventType;
        this.viewClass = viewClass;
        this.viewId = viewId;
        this.time = time;
    }

    static b a(ViewGroup host, View child, AccessibilityEvent event) {
        // A null child gives a null class name and View.NO_ID. host is not used.
        return new b(event.getEventType(), child == null ? null : child.getClass().getSimpleName(),
            child == null ? View.NO_ID : child.getId(), System.currentTimeMillis());
    }

    public String toString() {
        // Renders as the event type's name, a colon, the class, #id and @ followed by epoch
        // milliseconds.
        return AccessibilityEvent.eventTypeToString(eventType) + ":" + viewClass + "#" + viewId + "@" + time;
    }
}
