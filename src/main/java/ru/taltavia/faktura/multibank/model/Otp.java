/*
 * Carries the allowed length range of a one-time confirmation code from server JSON to the input
 * field. parse returns null for a missing object, so callers must handle a form without a code.
 * Both ints travel through a Parcel in the same order they are written.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * How long the confirmation code of an operation may be.
 */
public class Otp implements Parcelable {

	protected int minOtpFieldLength;
	protected int maxOtpFieldLength;

	protected Otp() {
	}

	protected Otp(JSONObject json) {
		// Both lengths are required ints and are stored as given; nothing here checks that the
		// minimum is at most the maximum.
		minOtpFieldLength = JsonParser.getNotNullableInt(json, "minOtpFieldLength");
		maxOtpFieldLength = JsonParser.getNotNullableInt(json, "maxOtpFieldLength");
	}

	public static Otp parse(JSONObject json) {
		return json == null ? null : new Otp(json);
	}


	public int getMinOtpFieldLength() {
		return minOtpFieldLength;
	}

	public int getMaxOtpFieldLength() {
		return maxOtpFieldLength;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The minimum is written before the maximum, matching the read order in the Parcel
		// constructor.
		dest.writeInt(minOtpFieldLength);
		dest.writeInt(maxOtpFieldLength);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected Otp(Parcel in) {
		minOtpFieldLength = in.readInt();
		maxOtpFieldLength = in.readInt();
	}

	public static final Creator<Otp> CREATOR = new Creator<Otp>() {
		@Override
		public Otp createFromParcel(Parcel in) {
			return new Otp(in);
		}

		@Override
		public Otp[] newArray(int size) {
			return new Otp[size];
		}
	};
}
