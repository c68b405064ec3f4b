/*
 * Holds one cashback purchase read from a JSON object, with a date, a sum and a payback sum, each
 * possibly null. parse turns a missing object into null and otherwise calls the JSON constructor.
 * The Parcel constructor reads the fields back in the same order writeToParcel writes them, so the
 * two must change together.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A purchase at a partner's shop that brings cashback: when it was made, its sum and the sum to
 * be paid back.
 */
public class AdmitadCheque implements Parcelable {

	/**
	 * The date is kept as the text the server sent and is not parsed.
	 */
	protected String date;
	protected Double amount;
	protected Double amountForRepayment;

	protected AdmitadCheque(JSONObject json) {
		date = JsonParser.getNullableString(json, "date");
		amount = JsonParser.getNullableDouble(json, "amount");
		amountForRepayment = JsonParser.getNullableDouble(json, "amountForRepayment");
	}

	public static AdmitadCheque parse(JSONObject json) {
		// A null object yields null rather than an empty cheque, so callers must check the result.
		return json == null ? null : new AdmitadCheque(json);
	}

	public String getDate() {
		return date;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getAmountForRepayment() {
		return amountForRepayment;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		// writeValue carries a null sum through the parcel, which a primitive double could not
		// hold.
		dest.writeValue(amount);
		dest.writeValue(amountForRepayment);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected AdmitadCheque(Parcel in) {
		date = in.readString();
		amount = (Double) in.readValue(Double.class.getClassLoader());
		amountForRepayment = (Double) in.readValue(Double.class.getClassLoader());
	}

	public static final Creator<AdmitadCheque> CREATOR = new Creator<AdmitadCheque>() {
		@Override
		public AdmitadCheque createFromParcel(Parcel in) {
			return new AdmitadCheque(in);
		}

		@Override
		public AdmitadCheque[] newArray(int size) {
			return new AdmitadCheque[size];
		}
	};
}
