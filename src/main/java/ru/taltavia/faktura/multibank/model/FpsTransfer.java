/*
 * Holds the server's answer for a Faster Payments transfer, namely the PAM string and an optional
 * Commission, built from JSON or from a Parcel.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A transfer through the Faster Payments System as the server checked it: the payee as shown (PAM) and the commission.
 */
public class FpsTransfer implements Parcelable {

	protected String pam;
	protected Commission commission;

	protected FpsTransfer() {
	}

	protected FpsTransfer(JSONObject json) {
		pam = JsonParser.getNullableString(json, "pam");
		// The Commission is built only when the key commission is present in the JSON; when the
		// key is absent, the field stays null.
		commission = json.has("commission") ? new Commission(json.optJSONObject("commission")) : null;
	}

	public static FpsTransfer parse(JSONObject json) {
		return json == null ? null : new FpsTransfer(json);
	}


	public String getPam() {
		return pam;
	}

	public Commission getCommission() {
		return commission;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pam);
		// writeParcelable accepts null as well as a Commission, and readParcelable with
		// Commission's class loader restores either.
		dest.writeParcelable(commission, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected FpsTransfer(Parcel in) {
		pam = in.readString();
		commission = in.readParcelable(Commission.class.getClassLoader());
	}

	public static final Creator<FpsTransfer> CREATOR = new Creator<FpsTransfer>() {
		@Override
		public FpsTransfer createFromParcel(Parcel in) {
			return new FpsTransfer(in);
		}

		@Override
		public FpsTransfer[] newArray(int size) {
			return new FpsTransfer[size];
		}
	};
}
