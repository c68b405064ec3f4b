/*
 * Holds the offer the client accepted, parsed from a JSON object by `parse` and carried as a
 * Parcelable. The JSON constructor reads the amount as a primitive double and leaves the term to
 * CreditProduct.Period.parse. writeToParcel and the Parcel constructor keep the same field order.
 */
package ru.taltavia.faktura.multibank.model.creditvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.CreditProduct;

/**
 * The credit offer the client took from the bank's decision: amount, term, texts of the agreement
 * and the insurance.
 */
public class MainCreditVariant implements Parcelable {

	/**
	 * A primitive, so it always has a value; writeDouble and readDouble carry it without a type
	 * tag.
	 */
	protected double amount;
	protected CreditProduct.Period period;
	protected String agreement;
	protected String insuranceText;
	protected String description;

	protected MainCreditVariant(JSONObject json) {
		amount = JsonParser.getNotNullableDouble(json, "amount");
		period = CreditProduct.Period.parse(json.optJSONObject("period"));
		agreement = JsonParser.getNullableString(json, "agreement");
		insuranceText = JsonParser.getNullableString(json, "insuranceText");
		String text = JsonParser.getNullableString(json, "description");
		// A missing description becomes an empty string, so getDescription does not return null
		// for a JSON-built variant; agreement and insuranceText have no such default and may be
		// null.
		description = text == null ? "" : text;
	}

	public static MainCreditVariant parse(JSONObject json) {
		return json == null ? null : new MainCreditVariant(json);
	}

	public double getAmount() {
		return amount;
	}

	public CreditProduct.Period getPeriod() {
		return period;
	}

	public String getAgreement() {
		return agreement;
	}

	public String getInsuranceText() {
		return insuranceText;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(amount);
		// writeParcelable stores the class name, which readParcelable matches with the Period
		// class loader.
		dest.writeParcelable(period, flags);
		dest.writeString(agreement);
		dest.writeString(insuranceText);
		dest.writeString(description);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected MainCreditVariant(Parcel in) {
		amount = in.readDouble();
		period = in.readParcelable(CreditProduct.Period.class.getClassLoader());
		agreement = in.readString();
		insuranceText = in.readString();
		description = in.readString();
	}

	public static final Creator<MainCreditVariant> CREATOR = new Creator<MainCreditVariant>() {
		@Override
		public MainCreditVariant createFromParcel(Parcel in) {
			return new MainCreditVariant(in);
		}

		@Override
		public MainCreditVariant[] newArray(int size) {
			return new MainCreditVariant[size];
		}
	};
}
