/*
 * Holds one subscription read from a server JSON object and carries it between Android components
 * as a Parcelable. parse turns a null object into null and otherwise reads the id and four
 * strings. writeToParcel and the Parcel constructor must keep the same order (the long id, then
 * name, serviceName, abonentName, abonent), or the fields come back shifted. formatAbonent joins
 * the service and the document number into one display line.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A subscription of the client to the charges (bills) of a service.
 */
public class Subscription implements Parcelable {

	/**
	 * Read with getNotNullableLong, unlike the four string fields, which use the nullable readers.
	 */
	protected long subscriptionId;
	protected String name;
	protected String serviceName;
	protected String abonentName;
	protected String abonent;

	protected Subscription() {
	}

	protected Subscription(JSONObject json) {
		subscriptionId = JsonParser.getNotNullableLong(json, "subscriptionId");
		name = JsonParser.getNullableString(json, "name");
		serviceName = JsonParser.getNullableString(json, "serviceName");
		abonentName = JsonParser.getNullableString(json, "abonentName");
		abonent = JsonParser.getNullableString(json, "abonent");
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

	public String getAbonentName() {
		return abonentName;
	}

	/**
	 * The subscribed document as a line: the service and the document's number.
	 */
	public String formatAbonent() {
		// Empty or null abonent gives serviceName alone, which may itself be null. Example:
		// serviceName "Gas" and abonent "123" give "Gas 123"; abonent "" gives "Gas"; serviceName
		// null and abonent "123" give "123".
		if (TextUtils.isEmpty(abonent)) {
			return serviceName;
		}
		return TextUtils.isEmpty(serviceName) ? abonent : serviceName + " " + abonent;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(subscriptionId);
		dest.writeString(name);
		dest.writeString(serviceName);
		dest.writeString(abonentName);
		dest.writeString(abonent);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; any field added must go in the same place
	 * in both.
	 */
	protected Subscription(Parcel in) {
		subscriptionId = in.readLong();
		name = in.readString();
		serviceName = in.readString();
		abonentName = in.readString();
		abonent = in.readString();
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
