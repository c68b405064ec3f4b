/*
 * Turns JSON arrays into ArrayLists, either through a per-item Parser or as plain strings, and
 * always returns a list.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the lists of the server's JSON into model lists.
 */
public final class ModelLists {

	public interface Parser<T> {
		T parse(JSONObject json);
	}

	private ModelLists() {
	}

	public static <T> ArrayList<T> list(JSONArray array, Parser<T> parser) {
		ArrayList<T> result = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an element that is not an object, and an item is
				// kept only when the parser returns non-null.
				T item = parser.parse(array.optJSONObject(i));
				if (item != null) {
					result.add(item);
				}
			}
		}
		return result;
	}

	public static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> result = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				result.add(array.optString(i));
			}
		}
		return result;
	}
}
