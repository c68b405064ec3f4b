/*
 * Holds what the call-back booking needs, parsed from JSON: a list of subjects, a list of times as
 * plain choices and the phone to call. parse turns a missing object into null, and isValid tells
 * whether a phone is present. The lists stay null when their arrays are missing, and entries that
 * are not objects are dropped. The Parcel constructor reads themes, times and phone in the order
 * writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;

/**
 * The form for booking a call back from the bank: the subjects, the free times of the chosen day
 * and the phone the bank will call.
 */
public class CallBackForm implements Parcelable {

	protected ArrayList<CallbackTheme> themes;
	protected ArrayList<SelectItem> times;
	protected String phone;

	/**
	 * Needs a non-null object; parse checks for null before calling.
	 */
	protected CallBackForm(JSONObject json) {
		JSONArray themesArray = json.optJSONArray("themes");
		if (themesArray != null) {
			themes = new ArrayList<>(themesArray.length());
			for (int i = 0; i < themesArray.length(); i++) {
				CallbackTheme theme = CallbackTheme.parse(themesArray.optJSONObject(i));
				if (theme != null) {
					themes.add(theme);
				}
			}
		}
		JSONArray timesArray = json.optJSONArray("times");
		if (timesArray != null) {
			times = new ArrayList<>(timesArray.length());
			for (int i = 0; i < timesArray.length(); i++) {
				JSONObject time = timesArray.optJSONObject(i);
				// optJSONObject gives null for elements that are not objects, and those elements
				// are skipped.
				if (time != null) {
					// Each time becomes a plain SelectItem built from its "id" and "name"; other
					// keys of the time object are ignored.
					times.add(new SelectItem(JsonParser.getNullableString(time, "id"),
							JsonParser.getNullableString(time, "name")));
				}
			}
		}
		phone = JsonParser.getNullableString(json, "phone");
	}

	public static CallBackForm parse(JSONObject json) {
		return json == null ? null : new CallBackForm(json);
	}

	/**
	 * A call back can be booked when the bank has a phone of the client to call.
	 */
	public boolean isValid() {
		return phone != null && !phone.isEmpty();
	}

	public ArrayList<CallbackTheme> getThemes() {
		return themes;
	}

	public ArrayList<SelectItem> getTimes() {
		return times;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(themes);
		dest.writeTypedList(times);
		dest.writeString(phone);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CallBackForm(Parcel in) {
		themes = in.createTypedArrayList(CallbackTheme.CREATOR);
		// Times are read back with the SelectItem creator, so they return as plain SelectItem
		// objects.
		times = in.createTypedArrayList(SelectItem.CREATOR);
		phone = in.readString();
	}

	public static final Creator<CallBackForm> CREATOR = new Creator<CallBackForm>() {
		@Override
		public CallBackForm createFromParcel(Parcel in) {
			return new CallBackForm(in);
		}

		@Override
		public CallBackForm[] newArray(int size) {
			return new CallBackForm[size];
		}
	};
}
