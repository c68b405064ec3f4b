/*
 * Reads the referral offer's text and two bonus amounts from JSON and carries them through a
 * Parcel; parse returns null for a null object.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The "bring a friend" offer: its text and the bonuses of both.
 */
public class ReferrerHyperlink implements Parcelable {

	protected String text;
	/**
	 * Both bonuses are boxed so an absent bonus stays null, also after writeValue and readValue.
	 */
	protected Double userBonus;
	protected Double friendBonus;

	/**
	 * Leaves every field null for a subclass to fill.
	 */
	protected ReferrerHyperlink() {
	}

	protected ReferrerHyperlink(JSONObject json) {
		text = JsonParser.getNullableString(json, "text");
		userBonus = JsonParser.getNullableDouble(json, "userBonus");
		friendBonus = JsonParser.getNullableDouble(json, "friendBonus");
	}

	public static ReferrerHyperlink parse(JSONObject json) {
		return json == null ? null : new ReferrerHyperlink(json);
	}


	public String getText() {
		return text;
	}

	public Double getUserBonus() {
		return userBonus;
	}

	public Double getFriendBonus() {
		return friendBonus;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order text, user bonus, friend bonus must match the Parcel constructor.
		dest.writeString(text);
		dest.writeValue(userBonus);
		dest.writeValue(friendBonus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected ReferrerHyperlink(Parcel in) {
		text = in.readString();
		// readValue returns an Object, so each bonus is cast back to Double; a written null comes
		// back as null.
		userBonus = (Double) in.readValue(Double.class.getClassLoader());
		friendBonus = (Double) in.readValue(Double.class.getClassLoader());
	}

	public static final Creator<ReferrerHyperlink> CREATOR = new Creator<ReferrerHyperlink>() {
		@Override
		public ReferrerHyperlink createFromParcel(Parcel in) {
			return new ReferrerHyperlink(in);
		}

		@Override
		public ReferrerHyperlink[] newArray(int size) {
			return new ReferrerHyperlink[size];
		}
	};
}
