/*
 * A read-only form control that shows a field's default HTML text in a WebView, wrapped in a page
 * styled with the app's text and link colours. setField keeps the unwrapped text as the control's
 * value and loads the styled page. It uses the webView that findViews assigns, so findViews must
 * already have run. Link taps are handed to ActionUtils, and page or SSL load errors are logged to
 * Analytics together with the fragment name. Validation always passes, and the read-only state
 * cannot be changed.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class WikiTextControl extends ValidateControl {
	private WebView webView;
	private String result;
	private String fragmentName;

	public WikiTextControl(Context context, String name) {
		super(context);
		// Only this constructor sets fragmentName; the AttributeSet constructor leaves it null, so
		// error events from that path carry a null fragment name.
		this.fragmentName = name;
	}

	public WikiTextControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void findViews() {
		webView = (WebView) findViewById(R.id.value);
		webView.setWebViewClient(new WikiViewClient(fragmentName));
		if (inverse) {
			View container = findViewById(R.id.container);
			container.setBackgroundResource(R.drawable.item_bg_rounded_padding);
		}
	}

	@Override
	public void setField(Field field) {
		super.setField(field);
		String s = field.getDefValue();
		// result keeps the raw text, so getValue returns the field's original HTML and not the
		// styled wrapper page built below.
		result = s;
		if (s != null) {
			// Masking with 0xffffff drops the alpha byte before formatting as a CSS colour, so a
			// colour such as 0xFF336699 becomes "#336699".
			String color = "#" + Integer.toHexString(UiUtils.PRIMARY_TEXT & 0xffffff);
			String linkColor = "#" + Integer.toHexString(UiUtils.EMPTY_TEXT_COLOR & 0xffffff);
			s = new StringBuilder()
					.append("<html>\n<head>\n<style>\nbody, html {font-size:16px; color:").append(color).append(";}\n")
					.append("a {color:").append(linkColor).append(";}\n")
					.append("</style>\n</head>\n<body>")
					.append(s)
					.append("</body>\n</html>")
					.toString();
			// With a null base URL and a null history URL, the page is loaded from the string
			// alone, as UTF-8 HTML.
			webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
		}
		// The tooltip is set even when the field has no default text and nothing was loaded.
		setTooltip(field.getHint());
	}

	@Override
	public void setDefValue(String defValue) {

	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	protected boolean isReadOnly() {
		return true;
	}

	@Override
	protected void setReadOnly(boolean readOnly) {

	}

	@Override
	public String getValue() {
		return result;
	}

	@Override
	protected int getLayout() {
		return R.layout.form_text_in_webview;
	}

	public static class WikiViewClient extends WebViewClient {

		private final String fragmentName;

		public WikiViewClient(String fragmentName) {
			this.fragmentName = fragmentName;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is passed to ActionUtils, and returning true stops the WebView from
			// loading the URL itself.
			ActionUtils.actionView(view.getContext(), url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Bundle bundle = new Bundle();
			// WebResourceError's code and description are read only on API 23 (M) and later; older
			// devices log just the URL and names.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				bundle.putString("error_code", String.valueOf(error.getErrorCode()));
				bundle.putString("error_description", String.valueOf(error.getDescription()));
			}
			bundle.putString("error_url", view.getUrl());
			bundle.putString("fragment_name", fragmentName);
			bundle.putString("client_name", getClass().getSimpleName());
			Analytics.logEvent("on_received_error", bundle);
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The superclass is called first, and its default handling cancels the load; the event
			// is then logged.
			super.onReceivedSslError(view, handler, error);
			Bundle bundle = new Bundle();
			bundle.putString("error_code", String.valueOf(error.getPrimaryError()));
			bundle.putString("error_description", error.toString());
			bundle.putString("error_url", view.getUrl());
			bundle.putString("fragment_name", fragmentName);
			bundle.putString("client_name", getClass().getSimpleName());
			Analytics.logEvent("on_received_ssl_error", bundle);
		}
	}
}
