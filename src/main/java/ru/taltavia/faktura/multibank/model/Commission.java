/*
 * Holds an operation's commission and total, each with its currency, read once from a server
 * object and afterwards only read back or parcelled. Every field may be null: a null object leaves
 * all four unset. isFilled looks only at the commission amount, so a commission with a total but
 * no commission sum counts as unfilled.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The commission of an operation and the total to pay.
 */
public class Commission implements Parcelable {

	protected Double commissionAmount;
	protected Currency commissionCurrency;
	protected Double totalAmount;
	protected Currency totalCurrency;

	/**
	 * A commission read from the server's object; null gives an empty one.
	 */
	public Commission(JSONObject json) {
		if (json == null) {
			return;
		}
		// The nullable getter gives null rather than 0 for a missing key, so isFilled can tell an
		// absent commission from a zero one.
		commissionAmount = JsonParser.getNullableDouble(json, "commissionAmount");
		commissionCurrency = Currency.parseAllowNull(json.optJSONObject("commissionCurrency"));
		totalAmount = JsonParser.getNullableDouble(json, "totalAmount");
		totalCurrency = Currency.parseAllowNull(json.optJSONObject("totalCurrency"));
	}


	/**
	 * The server gave the commission's sum.
	 */
	public boolean isFilled() {
		return commissionAmount != null;
	}

	public Double getCommissionAmount() {
		return commissionAmount;
	}

	public Currency getCommissionCurrency() {
		return commissionCurrency;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public Currency getTotalCurrency() {
		return totalCurrency;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The amounts go through writeValue so null survives. The read order must match: amount,
		// currency, total, currency.
		dest.writeValue(commissionAmount);
		dest.writeParcelable(commissionCurrency, flags);
		dest.writeValue(totalAmount);
		dest.writeParcelable(totalCurrency, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected Commission(Parcel in) {
		commissionAmount = (Double) in.readValue(Commission.class.getClassLoader());
		commissionCurrency = in.readParcelable(Currency.class.getClassLoader());
		totalAmount = (Double) in.readValue(Commission.class.getClassLoader());
		totalCurrency = in.readParcelable(Currency.class.getClassLoader());
	}

	public static final Creator<Commission> CREATOR = new Creator<Commission>() {
		@Override
		public Commission createFromParcel(Parcel in) {
			return new Commission(in);
		}

		@Override
		public Commission[] newArray(int size) {
			return new Commission[size];
		}
	};
}
