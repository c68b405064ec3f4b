/*
 * Holds one sum with its currency, read from JSON, and formats it for display through
 * NumberUtils.formatSum and the currency symbol. The amount is boxed so that a missing amount
 * stays null, distinct from zero, through JSON parsing and parceling alike.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * A sum in one currency.
 */
public class TotalAmount implements Parcelable {

	/**
	 * Null when the server sent no amount; writeValue and readValue keep that null across a
	 * parcel.
	 */
	protected Double amount;
	protected Currency currency;

	protected TotalAmount() {
	}

	protected TotalAmount(JSONObject json) {
		amount = JsonParser.getNullableDouble(json, "amount");
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));
	}

	public static TotalAmount parse(JSONObject json) {
		return json == null ? null : new TotalAmount(json);
	}


	public Double getAmount() {
		return amount;
	}

	public Currency getCurrency() {
		return currency;
	}

	/**
	 * "1 234,50 ₽"; with withSign a positive sum gets "+".
	 */
	public String formatTotalAmount(boolean withSign) {
		// A missing amount shows as an empty string, not as "0".
		if (amount == null) {
			return "";
		}
		String sum = NumberUtils.formatSum(amount);
		// Without a currency the symbol and its leading space are both left out.
		String symbol = currency == null ? "" : " " + currency.getCurrencySymbol();
		// Only a sum above zero gets "+"; zero never does. Example: amount 1234.5, symbol "₽" and
		// withSign true give "+", then formatSum(1234.5), then " ₽".
		return (withSign && amount > 0 ? "+" : "") + sum + symbol;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(amount);
		dest.writeParcelable(currency, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected TotalAmount(Parcel in) {
		// readValue returns the Double written by writeValue, or null when null was written.
		amount = (Double) in.readValue(TotalAmount.class.getClassLoader());
		currency = in.readParcelable(Currency.class.getClassLoader());
	}

	public static final Creator<TotalAmount> CREATOR = new Creator<TotalAmount>() {
		@Override
		public TotalAmount createFromParcel(Parcel in) {
			return new TotalAmount(in);
		}

		@Override
		public TotalAmount[] newArray(int size) {
			return new TotalAmount[size];
		}
	};
}
