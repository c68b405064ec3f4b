/*
 * Holds an online exchange rate quote: the rate values, the from and to currencies, two sums, a
 * calculated sum and its currency, a comment and how long the rate holds. It is built from a JSON
 * object through parse or rebuilt from an Android parcel. Some numbers are nullable Doubles and
 * others primitives, read through JsonParser's nullable and not-nullable getters, and the parcel
 * methods use writeValue or writeDouble to match.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The online exchange rate for a sum: the rate, both sums and until when the rate holds.
 */
public class OnlineRate implements Parcelable {

	protected Double fromValue;
	protected Double toValue;
	protected Currency fromCurrency;
	protected Currency toCurrency;
	/**
	 * Primitives, unlike fromValue and toValue, so these sums always hold a number and go into the
	 * parcel with writeDouble.
	 */
	protected double sumFrom;
	protected double sumTo;
	protected Double calculatedSum;
	protected Currency calculatedCurrency;
	protected String rateComment;
	/**
	 * Kept as a long through parsing and the parcel; getExchangeRateExpireTime hands it out cast
	 * to int.
	 */
	protected long exchangeRateExpireTime;

	protected OnlineRate() {
	}

	protected OnlineRate(JSONObject json) {
		fromValue = JsonParser.getNullableDouble(json, "fromValue");
		toValue = JsonParser.getNullableDouble(json, "toValue");
		// Each currency goes through Currency.parseAllowNull with what optJSONObject returns,
		// which is null when the key is missing or not an object.
		fromCurrency = Currency.parseAllowNull(json.optJSONObject("fromCurrency"));
		toCurrency = Currency.parseAllowNull(json.optJSONObject("toCurrency"));
		sumFrom = JsonParser.getNotNullableDouble(json, "sumFrom");
		sumTo = JsonParser.getNotNullableDouble(json, "sumTo");
		calculatedSum = JsonParser.getNullableDouble(json, "calculatedSum");
		calculatedCurrency = Currency.parseAllowNull(json.optJSONObject("calculatedCurrency"));
		rateComment = JsonParser.getNullableString(json, "rateComment");
		exchangeRateExpireTime = JsonParser.getNotNullableLong(json, "exchangeRateExpireTime");
	}

	public static OnlineRate parse(JSONObject json) {
		return json == null ? null : new OnlineRate(json);
	}


	public Double getFromValue() {
		return fromValue;
	}

	public Double getToValue() {
		return toValue;
	}

	public Currency getFromCurrency() {
		return fromCurrency;
	}

	public Currency getToCurrency() {
		return toCurrency;
	}

	public double getSumFrom() {
		return sumFrom;
	}

	public double getSumTo() {
		return sumTo;
	}

	public Double getCalculatedSum() {
		return calculatedSum;
	}

	public Currency getCalculatedCurrency() {
		return calculatedCurrency;
	}

	public String getRateComment() {
		return rateComment;
	}

	/** Seconds the rate holds. */
	public int getExchangeRateExpireTime() {
		return (int) exchangeRateExpireTime;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ten fields in declaration order; the Parcel constructor reads them back in the same
		// order with the matching call (readValue, readParcelable, readDouble or readLong), and
		// any mismatch would shift every later field.
		dest.writeValue(fromValue);
		dest.writeValue(toValue);
		dest.writeParcelable(fromCurrency, flags);
		dest.writeParcelable(toCurrency, flags);
		dest.writeDouble(sumFrom);
		dest.writeDouble(sumTo);
		dest.writeValue(calculatedSum);
		dest.writeParcelable(calculatedCurrency, flags);
		dest.writeString(rateComment);
		dest.writeLong(exchangeRateExpireTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected OnlineRate(Parcel in) {
		fromValue = (Double) in.readValue(OnlineRate.class.getClassLoader());
		toValue = (Double) in.readValue(OnlineRate.class.getClassLoader());
		fromCurrency = in.readParcelable(Currency.class.getClassLoader());
		toCurrency = in.readParcelable(Currency.class.getClassLoader());
		sumFrom = in.readDouble();
		sumTo = in.readDouble();
		calculatedSum = (Double) in.readValue(OnlineRate.class.getClassLoader());
		calculatedCurrency = in.readParcelable(Currency.class.getClassLoader());
		rateComment = in.readString();
		exchangeRateExpireTime = in.readLong();
	}

	public static final Creator<OnlineRate> CREATOR = new Creator<OnlineRate>() {
		@Override
		public OnlineRate createFromParcel(Parcel in) {
			return new OnlineRate(in);
		}

		@Override
		public OnlineRate[] newArray(int size) {
			return new OnlineRate[size];
		}
	};
}
