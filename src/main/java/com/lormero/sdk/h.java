/*
 * Activity lifecycle callbacks that record screen and UI events as short strings in a bounded
 * list, only while activity collection is enabled in x0. The service drains this list with take()
 * for each payload. UI events arrive through the callback returned by a(), and the activity
 * registered through b() is tagged as the WebView screen.
 */
package com.lormero.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Отслеживание экранов приложения и событий интерфейса (сбор активности).
 */
final class h implements Application.ActivityLifecycleCallbacks {

    /** Получатель событий интерфейса. */
    interface a {
        void a(Object event);
    }

    /**
     * At most 200 entries are kept. When the list is full the oldest is dropped, so 201 adds leave
     * entries 2 to 201.
     */
    private static final int MAX_EVENTS = 200;

    private final List<String> events = new ArrayList<String>();
    private Activity webViewActivity;
    private final a callback = new a() {
        public void a(Object event) {
            add("ui:" + event);
        }
    };

    a a() {
        // Null while the capability is off, so callers have nowhere to send UI events.
        return x0.isEnabled(MobileSdk.Capability.ActivityCollectionCapability) ? callback : null;
    }

    /** Activity с WebView приложения. */
    void b(Activity activity) {
        webViewActivity = activity;
    }

    private void add(String event) {
        synchronized (events) {
            events.add(event);
            while (events.size() > MAX_EVENTS)
                events.remove(0);
        }
    }

    /** Забрать накопленные события. */
    List<String> take() {
        synchronized (events) {
            List<String> copy = new ArrayList<String>(events);
            events.clear();
            return copy;
        }
    }

    private void lifecycle(String what, Activity activity) {
        if (x0.isEnabled(MobileSdk.Capability.ActivityCollectionCapability))
            add(what + ":" + activity.getClass().getSimpleName()
                + (activity == webViewActivity ? "(webview)" : ""));
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lifecycle("created", activity);
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        lifecycle("resumed", activity);
    }

    public void onActivityPaused(Activity activity) {
        lifecycle("paused", activity);
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        // Drops the reference to a destroyed WebView activity so it is not kept alive.
        if (activity == webViewActivity)
            webViewActivity = null;
    }
}
