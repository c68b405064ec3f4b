/*
 * Shows the B2P card-to-card transfer page in a WebView that is created in code, with JavaScript
 * on. The load URL and Referer header switch between production and test values on the
 * SSL-validation flag. The inner client handles three kinds of URL itself: a close postfix goes
 * back, and a PDF or offer link opens in an external viewer. A keyboard layout listener is created
 * in onCreateView and removed again in onDestroyView.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.AndroidBug5497Workaround;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.WebViewClientTlsCompat;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsScreen;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FakturaLog;

public class C2cB2pWebViewFragment extends BaseFragment implements AnalyticsScreen {
    private static final String OFFER_SUFFIX = "oferta";
    private static final String PDF_FILE = "pdf";
    private static final String CLOSE_POSTFIX = "/webViewClose";
    protected WebView webView;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * True only when the URL resource for the current mode is non-empty.
     */
    public static boolean hasB2PUrl() {
        String url = FakturaApp.getContext().getString(getB2PUrl());
        return !TextUtils.isEmpty(url);
    }

    public static int getB2PUrl() {
        return Request.isSslValidationEnabled() ? R.string.b2p_production_url : R.string.b2p_test_url;
    }

    public static int getB2PReferer() {
        return Request.isSslValidationEnabled() ? R.string.referer : R.string.referer_test;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created against the current activity and removed from the same activity in
        // onDestroyView.
        layoutListener = AndroidBug5497Workaround.createLayoutListener(getLifecycleActivity());
        webView = new WebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new B2pWebViewClient(getClass().getSimpleName()));
        webView.setWebChromeClient(new WebChromeClient());
        Map<String, String> headers = new HashMap<>();
        // The Referer goes only with this initial load request.
        headers.put("Referer", getString(getB2PReferer()));
        String url = getString(getB2PUrl());
        webView.loadUrl(url, headers);
        FakturaLog.i("FakturaWebView", "load url: " + url);
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidBug5497Workaround.removeLayoutObserver(getLifecycleActivity(), layoutListener);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.c2c_b2p);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_transfer_c2c_b2p", "transfers");
    }

    public class B2pWebViewClient extends WebViewClientTlsCompat {

        public B2pWebViewClient(String tag) {
            super(tag);
        }

        @Override
        protected boolean actionWithUrl(String url) {
            // The close postfix is checked first, so a close URL that also contains "pdf" goes
            // back rather than opening a viewer. All matching is case-insensitive on substrings.
            if (url.toLowerCase().contains(CLOSE_POSTFIX.toLowerCase())) {
                // The back press is posted to the WebView, so it runs after this callback returns.
                webView.post(C2cB2pWebViewFragment.this::onBackPressed);
                return true;
            }
            // Matches "pdf" anywhere in the URL, for example in a query string, and not only as a
            // file extension.
            if (url.toLowerCase().contains(PDF_FILE)) {
                ActionUtils.actionView(getLifecycleActivity(), url);
                return true;
            }
            if (url.toLowerCase().contains(OFFER_SUFFIX)) {
                ActionUtils.actionView(getLifecycleActivity(), url);
                return true;
            }
            // Returns true for each URL it acted on and false for all others.
            return false;
        }
    }
}
