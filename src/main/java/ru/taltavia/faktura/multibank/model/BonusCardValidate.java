/*
 * Holds the allowed range for one bonus transfer, read from JSON as two numbers and passed on as a
 * Parcelable. The bounds are primitive doubles, so they are never null. writeToParcel and the
 * Parcel constructor move the minimum before the maximum and must keep that order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * How many bonuses of a card may be transferred at once.
 */
public class BonusCardValidate implements Parcelable {

	protected double minAmount;
	protected double maxAmount;

	protected BonusCardValidate(JSONObject json) {
		minAmount = JsonParser.getNotNullableDouble(json, "minAmount");
		maxAmount = JsonParser.getNotNullableDouble(json, "maxAmount");
	}

	/**
	 * A null object gives null, not a range of zeros.
	 */
	public static BonusCardValidate parse(JSONObject json) {
		return json == null ? null : new BonusCardValidate(json);
	}

	public double getMinAmount() {
		return minAmount;
	}

	public double getMaxAmount() {
		return maxAmount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(minAmount);
		dest.writeDouble(maxAmount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected BonusCardValidate(Parcel in) {
		minAmount = in.readDouble();
		maxAmount = in.readDouble();
	}

	public static final Creator<BonusCardValidate> CREATOR = new Creator<BonusCardValidate>() {
		@Override
		public BonusCardValidate createFromParcel(Parcel in) {
			return new BonusCardValidate(in);
		}

		@Override
		public BonusCardValidate[] newArray(int size) {
			return new BonusCardValidate[size];
		}
	};
}
