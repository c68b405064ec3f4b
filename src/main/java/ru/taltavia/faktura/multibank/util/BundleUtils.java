/*
 * Wraps one Bundle, and each put returns this wrapper so that values can be chained. getBundle
 * hands out that same Bundle, so later puts still change it. Putting a key twice keeps the later
 * value.
 */
package ru.taltavia.faktura.multibank.util;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Builds a Bundle in one chain.
 */
public class BundleUtils {

	private final Bundle bundle = new Bundle();

	public BundleUtils putString(String key, String value) {
		bundle.putString(key, value);
		return this;
	}

	public BundleUtils putInt(String key, int value) {
		bundle.putInt(key, value);
		return this;
	}

	public BundleUtils putLong(String key, long value) {
		bundle.putLong(key, value);
		return this;
	}

	public BundleUtils putDouble(String key, double value) {
		bundle.putDouble(key, value);
		return this;
	}

	public BundleUtils putBoolean(String key, boolean value) {
		bundle.putBoolean(key, value);
		return this;
	}

	public BundleUtils putParcelable(String key, Parcelable value) {
		bundle.putParcelable(key, value);
		return this;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
