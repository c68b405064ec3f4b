/*
 * Converts dp to px with the system display density, reads display and app-window sizes, and
 * resolves bar heights from resources or the theme.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen sizes and the app's standard spacings (in pixels).
 */
public class Metrics {

	/**
	 * Computed once at class load, so a later density change is not reflected.
	 */
	public static final int ITEM_INDENT = dpToPx(8);
	public static final int EDGE_MARGIN = dpToPx(16);
	public static final int FAB_SIZE = dpToPx(56);
	public static final int DSF_IMG_SIZE = dpToPx(96);

	/**
	 * System resources do not carry any app configuration, so these values do not depend on a
	 * context.
	 */
	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int dpToPx(int dp) {
		// For example, at density 2.75: 8 dp → 22 px, 16 dp → 44 px, and 56 dp → 154 px.
		return Math.round(dp * metrics().density);
	}

	public static int getDisplayWidth() {
		return metrics().widthPixels;
	}

	public static int getDisplayHeight() {
		return metrics().heightPixels;
	}

	/**
	 * Bits per pixel of the screen (32 on the devices the app runs on).
	 */
	public static int getColorDepth() {
		// A fixed value; no display is queried.
		return 32;
	}

	public static int getAppScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getAppScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getAppScreenHeightInDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, 2400 px / 2.75 ≈ 872.7, which rounds to 873.
		return Math.round(dm.heightPixels / dm.density);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The platform dimen is looked up by name; an id of 0 means it was not found, and 24 dp is
		// used instead.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(24);
	}

	public static int getToolbarBarHeight(Context context) {
		TypedValue value = new TypedValue();
		// Resolves actionBarSize from the theme and converts it with the context's metrics; if it
		// cannot be resolved, 56 dp is used.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		return dpToPx(56);
	}
}
