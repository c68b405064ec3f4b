package ru.taltavia.faktura.multibank.util.image;

import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The server's word on how long its pictures stay valid: a new value drops the cached ones.
 */
public class ImageCache {

	private static final String EXPIRES_KEY = "image_cache_expires";

	public static void setCacheExpires(String expires) {
		String old = FakturaApp.getPrefs().getString(EXPIRES_KEY, null);
		if (expires != null && !expires.equals(old)) {
			FakturaApp.getPrefs().edit().putString(EXPIRES_KEY, expires).apply();
		}
	}
}
