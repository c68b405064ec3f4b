/*
 * Holds two flags for the partner cashback, whether it is enabled and whether the client is
 * registered, read from JSON or a Parcel. isNotRegistered combines the two.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * Whether the partner cashback programme is on.
 */
public class AdmitadCashBackSettings implements Parcelable {

	protected boolean enabled;
	protected boolean registered;

	protected AdmitadCashBackSettings() {
	}

	protected AdmitadCashBackSettings(JSONObject json) {
		enabled = JsonParser.getBoolean(json, "enabled");
		registered = JsonParser.getBoolean(json, "registered");
	}

	public static AdmitadCashBackSettings parse(JSONObject json) {
		return json == null ? null : new AdmitadCashBackSettings(json);
	}


	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The cashback is offered and the client has not joined it yet.
	 */
	public boolean isNotRegistered() {
		// True only when enabled and not registered; a disabled programme gives false whatever the
		// registration.
		return enabled && !registered;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag is one byte, 1 or 0, written in the order the Parcel constructor reads them,
		// and any byte other than 1 reads as false.
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeByte((byte) (registered ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected AdmitadCashBackSettings(Parcel in) {
		enabled = in.readByte() == 1;
		registered = in.readByte() == 1;
	}

	public static final Creator<AdmitadCashBackSettings> CREATOR = new Creator<AdmitadCashBackSettings>() {
		@Override
		public AdmitadCashBackSettings createFromParcel(Parcel in) {
			return new AdmitadCashBackSettings(in);
		}

		@Override
		public AdmitadCashBackSettings[] newArray(int size) {
			return new AdmitadCashBackSettings[size];
		}
	};
}
