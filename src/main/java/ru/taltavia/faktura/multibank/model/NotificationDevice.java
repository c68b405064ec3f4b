/*
 * Holds one device registered for push notifications: an mdseRef, two names, a push enabled date
 * text and an active flag. It is built from a JSON object through parse or rebuilt from an Android
 * parcel, both filling the same five fields.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A device of the client that gets the bank's push notifications: its reference, the device's and
 * the application's names, since when pushes go to it and whether it is the one chosen.
 */
public class NotificationDevice implements Parcelable {

	protected String mdseRef;
	protected String deviceName;
	protected String name;
	protected String pushEnabledDate;
	/**
	 * Plain boolean read with JsonParser.getBoolean, so it is always true or false after parsing.
	 */
	protected boolean active;

	protected NotificationDevice(JSONObject json) {
		mdseRef = JsonParser.getNullableString(json, "mdseRef");
		deviceName = JsonParser.getNullableString(json, "deviceName");
		name = JsonParser.getNullableString(json, "name");
		pushEnabledDate = JsonParser.getNullableString(json, "pushEnabledDate");
		active = JsonParser.getBoolean(json, "active");
	}

	public static NotificationDevice parse(JSONObject json) {
		return json == null ? null : new NotificationDevice(json);
	}

	public String getMdseRef() {
		return mdseRef;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getName() {
		return name;
	}

	public String getPushEnabledDate() {
		return pushEnabledDate;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Four strings, then the flag, in the order the Parcel constructor reads them; the strings
		// share one type, so reordering them here would swap values without failing.
		dest.writeString(mdseRef);
		dest.writeString(deviceName);
		dest.writeString(name);
		dest.writeString(pushEnabledDate);
		dest.writeByte((byte) (active ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected NotificationDevice(Parcel in) {
		mdseRef = in.readString();
		deviceName = in.readString();
		name = in.readString();
		pushEnabledDate = in.readString();
		// Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
		active = in.readByte() != 0;
	}

	public static final Creator<NotificationDevice> CREATOR = new Creator<NotificationDevice>() {
		@Override
		public NotificationDevice createFromParcel(Parcel in) {
			return new NotificationDevice(in);
		}

		@Override
		public NotificationDevice[] newArray(int size) {
			return new NotificationDevice[size];
		}
	};
}
