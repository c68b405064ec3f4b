/*
 * Small static helpers for the charts: a colour lookup that works on every API level through
 * ContextCompat, and a readable device name built from the Build fields.
 */
package ru.taltavia.faktura.piechart.utils;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Helpers of the charts.
 */
public class Utils {

	/**
	 * The colour of a colour resource.
	 */
	public static int getColor(Context context, int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}

	/**
	 * "Manufacturer Model" of the device (the model alone when it already names the maker).
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		String model = Build.MODEL == null ? "" : Build.MODEL;
		// For example, maker "Google" with model "Pixel 7" gives "Google Pixel 7", while "samsung"
		// with "Samsung SM-X" gives the model alone; an empty maker always matches, so only the
		// model is returned.
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return model;
		}
		return manufacturer + " " + model;
	}
}
