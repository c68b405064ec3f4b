/*
 * Holds one loan payment: its date, its sum split into principal, interest, penalties and other
 * charges, and a grace period text. It is built from a JSON object through parse or rebuilt from
 * an Android parcel. The sums are nullable Doubles and the two texts Strings, and the parcel
 * methods carry their nulls through.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A payment of a loan: the date, the sum and its parts.
 */
public class LoanPayment implements Parcelable {

	protected String date;
	/**
	 * Boxed so that each sum can be null; unboxing one without a check throws
	 * NullPointerException.
	 */
	protected Double amount;
	protected Double principalAmount;
	protected Double interestAmount;
	protected Double penaltyAmount;
	protected Double overduePenaltyAmount;
	protected Double otherChargesAmount;
	protected String gracePeriod;

	protected LoanPayment() {
	}

	protected LoanPayment(JSONObject json) {
		date = JsonParser.getNullableString(json, "date");
		amount = JsonParser.getNullableDouble(json, "amount");
		principalAmount = JsonParser.getNullableDouble(json, "principalAmount");
		interestAmount = JsonParser.getNullableDouble(json, "interestAmount");
		penaltyAmount = JsonParser.getNullableDouble(json, "penaltyAmount");
		overduePenaltyAmount = JsonParser.getNullableDouble(json, "overduePenaltyAmount");
		otherChargesAmount = JsonParser.getNullableDouble(json, "otherChargesAmount");
		gracePeriod = JsonParser.getNullableString(json, "gracePeriod");
	}

	/**
	 * A null object yields null instead of a payment with every field empty.
	 */
	public static LoanPayment parse(JSONObject json) {
		return json == null ? null : new LoanPayment(json);
	}


	public String getDate() {
		return date;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getPrincipalAmount() {
		return principalAmount;
	}

	public Double getInterestAmount() {
		return interestAmount;
	}

	public Double getPenaltyAmount() {
		return penaltyAmount;
	}

	public Double getOverduePenaltyAmount() {
		return overduePenaltyAmount;
	}

	public Double getOtherChargesAmount() {
		return otherChargesAmount;
	}

	/**
	 * The grace period the payment falls in, as a text (e.g. its end date); null outside one.
	 */
	public String getGracePeriod() {
		return gracePeriod;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in declaration order: date, six sums through writeValue so a null survives, then
		// gracePeriod; the Parcel constructor reads them in exactly this order, and since all six
		// sums are Doubles, swapping two here would not fail but would exchange their values.
		dest.writeString(date);
		dest.writeValue(amount);
		dest.writeValue(principalAmount);
		dest.writeValue(interestAmount);
		dest.writeValue(penaltyAmount);
		dest.writeValue(overduePenaltyAmount);
		dest.writeValue(otherChargesAmount);
		dest.writeString(gracePeriod);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected LoanPayment(Parcel in) {
		date = in.readString();
		// The cast holds because only a Double or null was written at each of these positions.
		amount = (Double) in.readValue(LoanPayment.class.getClassLoader());
		principalAmount = (Double) in.readValue(LoanPayment.class.getClassLoader());
		interestAmount = (Double) in.readValue(LoanPayment.class.getClassLoader());
		penaltyAmount = (Double) in.readValue(LoanPayment.class.getClassLoader());
		overduePenaltyAmount = (Double) in.readValue(LoanPayment.class.getClassLoader());
		otherChargesAmount = (Double) in.readValue(LoanPayment.class.getClassLoader());
		gracePeriod = in.readString();
	}

	public static final Creator<LoanPayment> CREATOR = new Creator<LoanPayment>() {
		@Override
		public LoanPayment createFromParcel(Parcel in) {
			return new LoanPayment(in);
		}

		@Override
		public LoanPayment[] newArray(int size) {
			return new LoanPayment[size];
		}
	};
}
