/*
 * WebView client that keeps link navigation out of the WebView where it can: app deep links go to
 * MainActivity, and all other URLs open through ActionUtils.actionView. Load errors and SSL errors
 * are reported to Analytics with the error code, description, current page URL, this class's
 * simple name and the fixed fragment name of FreeDocDetailFragment.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.fragment.FreeDocDetailFragment;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils;

public class DeepLinkOrExternalWebViewClient extends WebViewClient {

	/**
	 * Returns true when the link was handed off. It returns false only for a deep link whose
	 * context is not a MainActivity, which lets the WebView load that link itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (DeepLinkUtils.isFakturaLink(view.getContext(), url)) {
			Activity activity = UiUtils.getActivity(view.getContext());
			if (activity instanceof MainActivity) {
				((MainActivity) activity).doAction(DeepLinkUtils.getIntent(url));
				return true;
			}
		} else {
			ActionUtils.actionView(view.getContext(), url);
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		Bundle params = new Bundle();
		// The WebResourceError getters need API 23, so older devices log only the URL and the
		// names.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			params.putString("error_code", String.valueOf(error.getErrorCode()));
			params.putString("error_description", String.valueOf(error.getDescription()));
		}
		params.putString("error_url", view.getUrl());
		params.putString("fragment_name", FreeDocDetailFragment.class.getSimpleName());
		params.putString("client_name", getClass().getSimpleName());
		Analytics.logEvent("on_received_error", params);
		super.onReceivedError(view, request, error);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The default SSL handling runs before logging, and the primary error code is sent as
		// text.
		super.onReceivedSslError(view, handler, error);
		Bundle params = new Bundle();
		params.putString("error_code", String.valueOf(error.getPrimaryError()));
		params.putString("error_description", error.toString());
		params.putString("error_url", view.getUrl());
		params.putString("fragment_name", FreeDocDetailFragment.class.getSimpleName());
		params.putString("client_name", getClass().getSimpleName());
		Analytics.logEvent("on_received_ssl_error", params);
	}
}
