/*
 * Static helpers that each read one field of an org.json JSONObject. Every helper first runs the
 * shared absent check, then uses either the library's opt methods or its own number parsing.
 * Nullable variants return null when the field can't be read, and the others fall back to a
 * default, zero or false.
 */
package ru.taltavia.faktura.multibank.api.datadroid.handler;

import org.json.JSONObject;

/**
 * Reads values of the server's JSON: a missing key, a JSON null or a missing object give null (or
 * the default), and numbers sent as strings are read as numbers.
 */
public class JsonParser {

	/**
	 * A null object, a null name, a missing key and a JSON null are all treated alike, so callers
	 * need not check the object first.
	 */
	private static boolean absent(JSONObject json, String name) {
		return json == null || name == null || !json.has(name) || json.isNull(name);
	}

	public static String getNullableString(JSONObject json, String name) {
		if (absent(json, name)) {
			return null;
		}
		// A value that is not a string comes back as its text, so 5 gives "5".
		return json.optString(name, null);
	}

	public static boolean getBoolean(JSONObject json, String name) {
		return getBoolean(json, name, false);
	}

	public static boolean getBoolean(JSONObject json, String name, boolean defaultValue) {
		if (absent(json, name)) {
			return defaultValue;
		}
		return json.optBoolean(name, defaultValue);
	}

	public static int getNotNullableInt(JSONObject json, String name) {
		return getNotNullableInt(json, name, 0);
	}

	public static int getNotNullableInt(JSONObject json, String name, int defaultValue) {
		if (absent(json, name)) {
			return defaultValue;
		}
		return json.optInt(name, defaultValue);
	}

	public static Integer getNullableInteger(JSONObject json, String name) {
		if (absent(json, name)) {
			return null;
		}
		Object value = json.opt(name);
		// A JSON number is cut to an int without rounding, so 3.9 gives 3.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// Any other value is read from its text, so " 42 " gives 42, while "4.5" or "abc" fail
			// to parse and give null.
			return Integer.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Integer getNullableInt(JSONObject json, String name) {
		return getNullableInteger(json, name);
	}

	public static long getNotNullableLong(JSONObject json, String name) {
		if (absent(json, name)) {
			return 0L;
		}
		return json.optLong(name, 0L);
	}

	public static Long getNullableLong(JSONObject json, String name) {
		if (absent(json, name)) {
			return null;
		}
		Object value = json.opt(name);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Accepts the same text forms as getNullableDouble, and anything that can't be read becomes 0.
	 */
	public static double getNotNullableDouble(JSONObject json, String name) {
		Double value = getNullableDouble(json, name);
		return value == null ? 0d : value;
	}

	public static Double getNullableDouble(JSONObject json, String name) {
		if (absent(json, name)) {
			return null;
		}
		Object value = json.opt(name);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			// A decimal comma is accepted, so "12,5" becomes "12.5" and gives 12.5, while
			// "1,234.5" becomes "1.234.5" and gives null.
			return Double.valueOf(String.valueOf(value).trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
