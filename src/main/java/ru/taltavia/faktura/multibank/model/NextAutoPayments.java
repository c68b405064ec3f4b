/*
 * Holds the dates of upcoming auto payments and a message, built from a JSON object or from a
 * parcel. The constructor takes the object's own "message" first and falls back to the message
 * passed in, and hasDates tells callers whether any dates came back.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The dates the next auto payments of a schedule fall on, or the server's word why there are none.
 */
public class NextAutoPayments implements Parcelable {

	protected ArrayList<String> dates;
	protected String message;

	protected NextAutoPayments(JSONObject json, String message) {
		JSONArray array = json == null ? null : json.optJSONArray("dates");
		// With no object or no "dates" array, dates stays null rather than empty; hasDates covers
		// both cases.
		if (array != null) {
			dates = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++) {
				dates.add(array.optString(i));
			}
		}
		String own = json == null ? null : JsonParser.getNullableString(json, "message");
		// Example: an object message "none planned" with a passed message "ok" keeps "none
		// planned"; an object without one keeps "ok".
		this.message = own != null ? own : message;
	}

	/**
	 * The dates of the answer's object; message is the answer's message, used when the object has
	 * none.
	 */
	public static NextAutoPayments parse(JSONObject json, String message) {
		// Never returns null, even for a null object, unlike the other parse methods of these
		// models.
		return new NextAutoPayments(json, message);
	}

	public ArrayList<String> getDates() {
		return dates;
	}

	public boolean hasDates() {
		return dates != null && !dates.isEmpty();
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(dates);
		dest.writeString(message);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected NextAutoPayments(Parcel in) {
		dates = in.createStringArrayList();
		message = in.readString();
	}

	public static final Creator<NextAutoPayments> CREATOR = new Creator<NextAutoPayments>() {
		@Override
		public NextAutoPayments createFromParcel(Parcel in) {
			return new NextAutoPayments(in);
		}

		@Override
		public NextAutoPayments[] newArray(int size) {
			return new NextAutoPayments[size];
		}
	};
}
