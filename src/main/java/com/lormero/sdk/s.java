/*
 * Routes WebView events by code into l. A started page becomes a webview:<url> custom event, and a
 * send request from JavaScript asks the service to send at once. Other codes are ignored.
 */
package com.lormero.sdk;

import android.webkit.WebView;

/**
 * События WebView приложения.
 */
final class s {

    private s() {
    }

    /** Разбор событий: 2 — страница WebView открыта, 3 — вызов send() из JavaScript. */
    static final class a {

        static final int PAGE_STARTED = 2;
        static final int JS_SEND = 3;

        private a() {
        }

        static void a(int event, Object arg) {
            // A null URL is recorded as webview: with nothing after it.
            if (event == PAGE_STARTED && arg instanceof WebView) {
                String url = ((WebView) arg).getUrl();
                l.event("webview:" + (url == null ? "" : url));
            } else if (event == JS_SEND) {
                l.sendNow();
            }
        }

        static void a(int event, WebView view) {
            a(event, (Object) view);
        }
    }
}
