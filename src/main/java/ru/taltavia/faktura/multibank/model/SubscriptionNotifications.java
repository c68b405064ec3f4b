/*
 * Reads the client's list of service subscriptions, with the flags for having subscriptions and
 * for SMS notification and an update time string, from one server JSON object, and carries them as
 * a Parcelable. Each element of the "services" array goes through Subscription.parse, and the list
 * is parceled with Subscription.CREATOR. Only the SMS flag has a setter, so a screen can change it
 * locally while the rest stays as the server sent it.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The client's subscriptions to the charges of services, and whether they also come by SMS.
 */
public class SubscriptionNotifications implements Parcelable {

	protected ArrayList<Subscription> services;
	protected boolean hasSubscriptions;
	protected boolean notificationBySMS;
	protected String lastUpdateTimeMsk;

	protected SubscriptionNotifications(JSONObject json) {
		// optJSONArray gives null when "services" is missing or not an array; count is then 0 and
		// services becomes an empty list, so after JSON parsing it is never null.
		JSONArray array = json.optJSONArray("services");
		int count = array == null ? 0 : array.length();
		services = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// optJSONObject gives null for an element that is not an object, Subscription.parse
			// turns that into null and it is skipped. An array of three where the second is a
			// number yields a list of two.
			Subscription subscription = Subscription.parse(array.optJSONObject(i));
			if (subscription != null) {
				services.add(subscription);
			}
		}
		hasSubscriptions = JsonParser.getBoolean(json, "hasSubscriptions");
		notificationBySMS = JsonParser.getBoolean(json, "notificationBySMS");
		lastUpdateTimeMsk = JsonParser.getNullableString(json, "lastUpdateTimeMsk");
	}

	public static SubscriptionNotifications parse(JSONObject json) {
		return json == null ? null : new SubscriptionNotifications(json);
	}

	public ArrayList<Subscription> getServices() {
		return services;
	}

	public boolean hasSubscriptions() {
		return hasSubscriptions;
	}

	public boolean isNotificationBySMS() {
		return notificationBySMS;
	}

	public void setNotificationBySMS(boolean notificationBySMS) {
		this.notificationBySMS = notificationBySMS;
	}

	public String getLastUpdateTimeMsk() {
		return lastUpdateTimeMsk;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor. Booleans go as one byte, 1 or 0, and
		// are read back as true for any non-zero byte.
		dest.writeTypedList(services);
		dest.writeByte((byte) (hasSubscriptions ? 1 : 0));
		dest.writeByte((byte) (notificationBySMS ? 1 : 0));
		dest.writeString(lastUpdateTimeMsk);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected SubscriptionNotifications(Parcel in) {
		services = in.createTypedArrayList(Subscription.CREATOR);
		hasSubscriptions = in.readByte() != 0;
		notificationBySMS = in.readByte() != 0;
		lastUpdateTimeMsk = in.readString();
	}

	public static final Creator<SubscriptionNotifications> CREATOR = new Creator<SubscriptionNotifications>() {
		@Override
		public SubscriptionNotifications createFromParcel(Parcel in) {
			return new SubscriptionNotifications(in);
		}

		@Override
		public SubscriptionNotifications[] newArray(int size) {
			return new SubscriptionNotifications[size];
		}
	};
}
