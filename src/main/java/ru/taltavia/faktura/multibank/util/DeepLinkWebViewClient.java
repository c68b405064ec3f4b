/*
 * WebView client that hands app deep links to MainActivity and lets the WebView load every other
 * URL itself. Both shouldOverrideUrlLoading forms funnel into the String version, which writes a
 * breadcrumb log for each decision. Load and SSL errors go to Analytics, tagged with the fragment
 * name given at construction and the runtime class's simple name, so subclasses report under their
 * own name.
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
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils;

public class DeepLinkWebViewClient extends WebViewClient {
	/**
	 * Sent as fragment_name in error events; protected, so subclasses can read or replace it.
	 */
	protected String fragmentName;

	public DeepLinkWebViewClient(String fragmentName) {
		this.fragmentName = fragmentName;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returns true only when the link is a deep link and the context resolves to MainActivity;
		// a deep link in any other context is loaded by the WebView.
		if (DeepLinkUtils.isFakturaLink(view.getContext(), url)) {
			Activity activity = UiUtils.getActivity(view.getContext());
			if (activity instanceof MainActivity) {
				((MainActivity) activity).doAction(DeepLinkUtils.getIntent(url));
				FakturaApp.crashlytics.log("DROID-10448, DeepLinkWebViewClient:25, shouldOverrideUrlLoading, this is deep link), url = " + url);
				return true;
			}
		}
		FakturaApp.crashlytics.log("DROID-10448, DeepLinkWebViewClient:29, shouldOverrideUrlLoading, this is not deep link), url = " + url);
		return false;
	}

	/**
	 * The request-based callback turns the URL into a string and delegates, so both callbacks
	 * follow the same rule.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		FakturaApp.crashlytics.log("DROID-10448, DeepLinkWebViewClient:36, shouldOverrideUrlLoading, this is super metod, url = " + request.getUrl().toString());
		return shouldOverrideUrlLoading(view, request.getUrl().toString());
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		Bundle params = new Bundle();
		// Error code and description come from API 23 getters and are left out on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			params.putString("error_code", String.valueOf(error.getErrorCode()));
			params.putString("error_description", String.valueOf(error.getDescription()));
		}
		params.putString("error_url", view.getUrl());
		params.putString("fragment_name", fragmentName);
		params.putString("client_name", getClass().getSimpleName());
		Analytics.logEvent("on_received_error", params);
		super.onReceivedError(view, request, error);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The default SSL handling runs before the event is logged.
		super.onReceivedSslError(view, handler, error);
		Bundle params = new Bundle();
		params.putString("error_code", String.valueOf(error.getPrimaryError()));
		params.putString("error_description", error.toString());
		params.putString("error_url", view.getUrl());
		params.putString("fragment_name", fragmentName);
		params.putString("client_name", getClass().getSimpleName());
		Analytics.logEvent("on_received_ssl_error", params);
	}
}
