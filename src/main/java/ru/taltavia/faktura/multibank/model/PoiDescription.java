/*
 * Parses a map point's description text and its phone and site lists from JSON, and carries them
 * in a Parcel as a string and two string lists. parse handles a null object; the constructor
 * itself reads json directly.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The description of a point on the map (an office, an ATM, a partner's shop) with its phones and
 * sites.
 */
public class PoiDescription implements Parcelable {

	protected String description;
	protected ArrayList<String> phones;
	protected ArrayList<String> urls;

	protected PoiDescription(JSONObject json) {
		description = JsonParser.getNullableString(json, "description");
		phones = readStrings(json.optJSONArray("phones"));
		urls = readStrings(json.optJSONArray("urls"));
	}

	/**
	 * Shared by phones and urls: a missing array gives null, and entries with no string or an
	 * empty one are skipped, so ["a", ""] becomes ["a"].
	 */
	private static ArrayList<String> readStrings(JSONArray array) {
		if (array == null) {
			return null;
		}
		ArrayList<String> result = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			// The null fallback lets entries that give no string be told apart and dropped.
			String value = array.optString(i, null);
			if (value != null && !value.isEmpty()) {
				result.add(value);
			}
		}
		return result;
	}

	public static PoiDescription parse(JSONObject json) {
		return json == null ? null : new PoiDescription(json);
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(description);
		// writeStringList and createStringArrayList keep a null list null, matching the null from
		// readStrings.
		dest.writeStringList(phones);
		dest.writeStringList(urls);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PoiDescription(Parcel in) {
		description = in.readString();
		phones = in.createStringArrayList();
		urls = in.createStringArrayList();
	}

	public static final Creator<PoiDescription> CREATOR = new Creator<PoiDescription>() {
		@Override
		public PoiDescription createFromParcel(Parcel in) {
			return new PoiDescription(in);
		}

		@Override
		public PoiDescription[] newArray(int size) {
			return new PoiDescription[size];
		}
	};
}
