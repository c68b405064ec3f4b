/*
 * Shows one `RSSItem` passed through the arguments: title, publication date, an optional link
 * button and the HTML description in a `WebView`. Link taps inside the `WebView` go to
 * `ActionUtils.actionView` instead of navigating in place. Page load errors and SSL errors are
 * reported to `Analytics` together with the URL and the fragment and client class names.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import androidx.fragment.app.FragmentActivity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.RSSItem;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class RssDetailFragment extends Fragment {

    /** The activity this screen is attached to, or null after detach. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
	private final static String ITEM_FOR_FRAGMENT_KEY = "item_for_fragment_key";

	private RSSItem item;

	public static RssDetailFragment newInstance(RSSItem item) {
		RssDetailFragment fragment = new RssDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable(ITEM_FOR_FRAGMENT_KEY, item);

		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The item comes from the arguments set by `newInstance`; a fragment created any other way
		// has no arguments here.
		item = getArguments().getParcelable(ITEM_FOR_FRAGMENT_KEY);
		View view = inflater.inflate(R.layout.rss_item_detail, container, false);

		((TextView) view.findViewById(ru.taltavia.faktura.R.id.title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.pub_date)).setText(item.getPubDate());
		ImageView btnLink = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.link);
		// A null or empty link hides the button instead of wiring a click.
		if (TextUtils.isEmpty(item.getLink())) {
			btnLink.setVisibility(View.GONE);
		} else {
			btnLink.setOnClickListener(v -> ActionUtils.actionView(getLifecycleActivity(), item.getLink()));
		}

		WebView description = view.findViewById(R.id.description);
		String htmlDocument = item.getDescription();
		String mimeType = "text/html";
		String encoding = "UTF-8";
		// The description string is loaded as UTF-8 HTML with a null base URL, so it is rendered
		// as a standalone page.
		description.loadDataWithBaseURL(null, htmlDocument, mimeType, encoding, null);
		description.setWebViewClient(new MyWebViewClient());
		return view;
	}

	public static class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			ActionUtils.actionView(view.getContext(), url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Bundle bundle = new Bundle();
			// `WebResourceError` code and description are read only on API 23 and later; older
			// devices log just the URL and class names.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				bundle.putString("error_code", String.valueOf(error.getErrorCode()));
				bundle.putString("error_description", String.valueOf(error.getDescription()));
			}
			bundle.putString("error_url", view.getUrl());
			bundle.putString("fragment_name", RssDetailFragment.class.getSimpleName());
			bundle.putString("client_name", this.getClass().getSimpleName());
			Analytics.logEvent("on_received_error", bundle);
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default `WebViewClient` handling cancels the load on an SSL error; the error is
			// then logged with its primary error code.
			super.onReceivedSslError(view, handler, error);
			Bundle bundle = new Bundle();
			bundle.putString("error_code", String.valueOf(error.getPrimaryError()));
			bundle.putString("error_description", error.toString());
			bundle.putString("error_url", view.getUrl());
			bundle.putString("fragment_name", RssDetailFragment.class.getSimpleName());
			bundle.putString("client_name", this.getClass().getSimpleName());
			Analytics.logEvent("on_received_ssl_error", bundle);
		}
	}
}
