package com.lormero.sdk;

class JavascriptInterface {
    /**
     * The annotation is what lets page JavaScript call this method on API 17 and above; without it
     * the method is not exposed.
     */
    @android.webkit.JavascriptInterface
    public void send() {
        s.a.a(3, (Object) null);
    }
}
