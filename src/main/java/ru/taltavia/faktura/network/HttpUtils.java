/*
 * Adds query parameters to addresses through Uri.Builder.
 */
package ru.taltavia.faktura.network;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Helpers for addresses.
 */
public final class HttpUtils {

	private HttpUtils() {
	}

	/**
	 * The url with the query parameter name=value added.
	 */
	public static String appendParameter(String url, String name, String value) {
		// An empty url or name, or a null value, returns the url unchanged. An empty value is
		// still appended, as "name=".
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || value == null) {
			return url;
		}
		// Uri.Builder percent-encodes the value and keeps any parameters already in the url.
		return Uri.parse(url).buildUpon().appendQueryParameter(name, value).build().toString();
	}
}
