package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A subscription of the client to the charges (bills) of a service.
 */
public class Subscription implements Parcelable {

	protected long subscriptionId;
	protected String name;
	protected String serviceName;

	protected Subscription() {
	}

	protected Subscription(JSONObject json) {
		subscriptionId = JsonParser.getNotNullableLong(json, "subscriptionId");
		name = JsonParser.getNullableString(json, "name");
		serviceName = JsonParser.getNullableString(json, "serviceName");
	}

	public static Subscription parse(JSONObject json) {
		return json == null ? null : new Subscription(json);
	}


	public long getSubscriptionId() {
		return subscriptionId;
	}

	public String getName() {
		return name;
	}

	public String getServiceName() {
		return serviceName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(subscriptionId);
		dest.writeString(name);
		dest.writeString(serviceName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected Subscription(Parcel in) {
		subscriptionId = in.readLong();
		name = in.readString();
		serviceName = in.readString();
	}

	public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
		@Override
		public Subscription createFromParcel(Parcel in) {
			return new Subscription(in);
		}

		@Override
		public Subscription[] newArray(int size) {
			return new Subscription[size];
		}
	};
}
