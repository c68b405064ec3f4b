/*
 * Holds one rate row read from a JSON object and carries it between Android components as a
 * Parcelable. parse builds it through the JSON constructor, drops the sell price when the caller
 * does not want it, and discards rows with neither price. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * One exchange rate of a currency: buy and sell, for the amounts its hint tells.
 */
public class CourseValue implements Parcelable {

	protected Double buy;
	protected Double sale;
	protected String hint;
	protected String currency;
	protected Double unit;

	protected CourseValue() {
	}

	protected CourseValue(JSONObject json) {
		buy = JsonParser.getNullableDouble(json, "buy");
		sale = JsonParser.getNullableDouble(json, "sale");
		hint = JsonParser.getNullableString(json, "hint");
		// The currency comes either as a nested object, whose code is taken, or as a plain string
		// under the same key.
		JSONObject currencyJson = json.optJSONObject("currency");
		currency = currencyJson != null ? JsonParser.getNullableString(currencyJson, "code")
				: JsonParser.getNullableString(json, "currency");
		unit = JsonParser.getNullableDouble(json, "unit");
	}


	public Double getBuy() {
		return buy;
	}

	public Double getSale() {
		return sale;
	}

	public String getHint() {
		return hint;
	}

	/**
	 * The code of the currency the rate is for.
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * How many units of the currency the rate is for (e.g. 100 yen); null means one.
	 */
	public Double getUnit() {
		return unit;
	}

	/**
	 * The rate; null when it has no value. The sell rate is read only when the bank sells.
	 */
	public static CourseValue parse(JSONObject json, boolean sale) {
		if (json == null) {
			return null;
		}
		CourseValue value = new CourseValue(json);
		// Clearing sale here makes getSale return null for a buy-only rate, so Courses.rubles
		// falls back to the buy price on both sides.
		if (!sale) {
			value.sale = null;
		}
		// Example: buy 90 and sale 92 with sale false keeps only buy 90; if buy is missing as
		// well, the row yields null.
		return value.buy == null && value.sale == null ? null : value;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(buy);
		dest.writeValue(sale);
		dest.writeString(hint);
		dest.writeString(currency);
		dest.writeValue(unit);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CourseValue(Parcel in) {
		buy = (Double) in.readValue(CourseValue.class.getClassLoader());
		sale = (Double) in.readValue(CourseValue.class.getClassLoader());
		hint = in.readString();
		currency = in.readString();
		unit = (Double) in.readValue(Double.class.getClassLoader());
	}

	public static final Creator<CourseValue> CREATOR = new Creator<CourseValue>() {
		@Override
		public CourseValue createFromParcel(Parcel in) {
			return new CourseValue(in);
		}

		@Override
		public CourseValue[] newArray(int size) {
			return new CourseValue[size];
		}
	};
}
