/*
 * Holds the outcome of one extra service as reported after a payment: its name, icon, amount and
 * an integer state. It is parsed from JSON by parse or restored from a Parcel by CREATOR. There
 * are no setters, so the values are fixed once built.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A service offered with a payment (insurance, ...) as the completed payment tells: bought or not.
 */
public class CrossServiceState implements Parcelable {

	protected String name;
	protected String icon;
	protected Double serviceAmount;
	protected int state;

	protected CrossServiceState() {
	}

	protected CrossServiceState(JSONObject json) {
		name = JsonParser.getNullableString(json, "name");
		icon = JsonParser.getNullableString(json, "icon");
		serviceAmount = JsonParser.getNullableDouble(json, "serviceAmount");
		// Read with getNotNullableInt, unlike the nullable fields above, so state is a plain int
		// that cannot hold null.
		state = JsonParser.getNotNullableInt(json, "state");
	}

	/**
	 * Null JSON yields null rather than an object.
	 */
	public static CrossServiceState parse(JSONObject json) {
		return json == null ? null : new CrossServiceState(json);
	}


	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public Double getServiceAmount() {
		return serviceAmount;
	}

	public int getState() {
		return state;
	}

	/**
	 * The field order must stay the same as in the Parcel constructor. serviceAmount goes through
	 * writeValue so that a null amount is kept.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeValue(serviceAmount);
		dest.writeInt(state);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CrossServiceState(Parcel in) {
		name = in.readString();
		icon = in.readString();
		serviceAmount = (Double) in.readValue(CrossServiceState.class.getClassLoader());
		state = in.readInt();
	}

	public static final Creator<CrossServiceState> CREATOR = new Creator<CrossServiceState>() {
		@Override
		public CrossServiceState createFromParcel(Parcel in) {
			return new CrossServiceState(in);
		}

		@Override
		public CrossServiceState[] newArray(int size) {
			return new CrossServiceState[size];
		}
	};
}
