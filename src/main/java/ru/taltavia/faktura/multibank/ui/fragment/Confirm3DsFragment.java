/*
 * Opens the 3-D Secure page in a WebView and waits for it to navigate to the return address. The
 * request to resume is held in the field, which newInstance sets with its listener; if the
 * fragment was recreated, it is taken from the parcelled copy in the arguments. When the web
 * client sees the return address, onReturn copies the address's query parameters into the request
 * and closes this screen. It then sends the request from the target fragment, which newInstance
 * set to the screen that started the payment.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.WebViewClientTlsCompat;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * The card issuer's 3-D Secure page for a payment the server answered with code 2. When the page
 * sends the client back (to DataDroidFragment.BACK_URL), the payment goes again from the screen
 * that made it, with what the page returned.
 */
public class Confirm3DsFragment extends BaseFragment {

    private static final String REQUEST_KEY = "confirm_3ds_request";
    private static final String URL_KEY = "confirm_3ds_url";

    /**
     * The request with its listener; the copy in the arguments has none after recreation.
     */
    private Request request;
    private WebView webView;
    private boolean finished;

    public static Fragment newInstance(DataDroidFragment fragment, Request request, String url) {
        Confirm3DsFragment confirmFragment = new Confirm3DsFragment();
        Bundle args = new Bundle();
        // The request is parcelled so it survives recreation. The field below keeps the live
        // object with its listener.
        args.putParcelable(REQUEST_KEY, request);
        args.putString(URL_KEY, url);
        confirmFragment.setArguments(args);
        confirmFragment.request = request;
        confirmFragment.setTargetFragment(fragment, 42);
        return confirmFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the field is empty and the parcelled copy is used; onReturn then
        // supplies a listener for it.
        if (request == null) {
            request = getArguments().getParcelable(REQUEST_KEY);
        }
        webView = new WebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new Confirm3DsWebViewClient(getClass().getSimpleName()));
        String url = getArguments().getString(URL_KEY);
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /**
     * Hands the parameters of the return address to the request and sends it from the screen that
     * made the payment.
     */
    private void onReturn(String url) {
        // The flag makes the return run once, even if the page reaches the return address more
        // than once.
        if (finished) return;
        finished = true;
        Uri uri = Uri.parse(url);
        // Every query parameter of the return address is appended as is. For example, for BACK_URL
        // followed by ?a=1&b=2, the request gains a=1 and b=2.
        for (String name : uri.getQueryParameterNames()) {
            request.appendParameter(name, uri.getQueryParameter(name));
        }
        // The target is read before onBackPressed closes this screen.
        Fragment target = getTargetFragment();
        onBackPressed();
        if (target instanceof DataDroidFragment && request != null) {
            DataDroidFragment dataDroidFragment = (DataDroidFragment) target;
            RequestListener listener = request.getListener();
            // A listener set by the caller is kept. A request without one, such as the copy
            // restored from the arguments, gets the target's verify listener instead.
            request.addListener(listener != null ? listener : dataDroidFragment.getVerifyListener());
            dataDroidFragment.sendRequest(request);
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.confirm_3ds_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_confirm_3ds", null);
    }

    private class Confirm3DsWebViewClient extends WebViewClientTlsCompat {

        Confirm3DsWebViewClient(String tag) {
            super(tag);
        }

        @Override
        protected boolean actionWithUrl(String url) {
            if (url != null && url.startsWith(DataDroidFragment.BACK_URL)) {
                // Posted so that the page's callback returns before the screen closes.
                webView.post(() -> onReturn(url));
                return true;
            }
            return false;
        }
    }
}
