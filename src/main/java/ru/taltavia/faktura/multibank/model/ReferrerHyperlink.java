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
	protected String userBonus;
	protected String friendBonus;

	protected ReferrerHyperlink() {
	}

	protected ReferrerHyperlink(JSONObject json) {
		text = JsonParser.getNullableString(json, "text");
		userBonus = JsonParser.getNullableString(json, "userBonus");
		friendBonus = JsonParser.getNullableString(json, "friendBonus");
	}

	public static ReferrerHyperlink parse(JSONObject json) {
		return json == null ? null : new ReferrerHyperlink(json);
	}


	public String getText() {
		return text;
	}

	public String getUserBonus() {
		return userBonus;
	}

	public String getFriendBonus() {
		return friendBonus;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeString(userBonus);
		dest.writeString(friendBonus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected ReferrerHyperlink(Parcel in) {
		text = in.readString();
		userBonus = in.readString();
		friendBonus = in.readString();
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
