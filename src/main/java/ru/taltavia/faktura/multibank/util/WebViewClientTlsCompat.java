/*
 * Abstract WebView client that sends every navigation to DeepLinkWebViewClient first and passes
 * anything that class does not consume to the subclass's actionWithUrl. The request-based overload
 * logs the URL and HTTP method, then delegates to the string overload, so both API paths share one
 * decision. Request interception only logs and returns null, which lets the WebView load the
 * resource itself.
 */
package ru.taltavia.faktura.multibank.util;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import ru.taltavia.faktura.utils.FakturaLog;

public abstract class WebViewClientTlsCompat extends DeepLinkWebViewClient {

    public WebViewClientTlsCompat(String content) {
        super(content);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FakturaApp.crashlytics.log("DROID-10448,WebViewClientTlsCompat:66, shouldOverrideUrlLoading url =  " + url);
        // A true result from the superclass means it has already handled the URL, so actionWithUrl
        // is skipped.
        if (super.shouldOverrideUrlLoading(view, url)) return true;

        FakturaLog.d("WebViewClientTlsCompat", "shouldOverrideUrlLoading: " + url);

        FakturaApp.crashlytics.log("DROID-10448,WebViewClientTlsCompat:72, shouldOverrideUrlLoading, going in next step...");

        return actionWithUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        FakturaApp.crashlytics.log("DROID-10448,WebViewClientTlsCompat:79, shouldOverrideUrlLoading url = " + request.getUrl().toString());
        FakturaApp.crashlytics.log("DROID-10448,WebViewClientTlsCompat:80, shouldOverrideUrlLoading metod = " + request.getMethod());

        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * Returning true stops the WebView from loading url itself.
     */
    protected abstract boolean actionWithUrl(String url);

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        FakturaApp.crashlytics.log("DROID-10448,WebViewClientTlsCompat:101, shouldInterceptRequest, url = " + url);
        return null;
    }

    public interface HtmlAnalyzer {
        void checkPage(String html);
        void checkPage(String html, String token);
    }
}
