/*
 * Represents a rate entry for one currency, parsed from JSON in one of two modes chosen by the
 * caller: a single cb value, or a list of CourseValue entries parsed with a sale flag. getCode
 * builds a label from the code and, when present, the unit of the first value. The Parcel
 * constructor reads fields in the order writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class CurrencyRate implements Parcelable {

	// Field can be null
	private Currency currency;
	// Field can be null
	private Double cb;
	private boolean isCb;
	// Field can be null
	private String code;
	// Field can be null
	private List<CourseValue> values;

	/**
	 * @param cb for parse only cb list. {@link #getCb()} field works only for true.
	 *           for false you can use only {@link #getValues()} field.
	 */
	public static CurrencyRate parse(JSONObject json, boolean cb, boolean sale) throws JSONException {
		// Returns null only for null JSON. Otherwise currency comes from Currency.parse, so it is
		// never null here, though it may be an empty Currency.
		if (json == null) {
			return null;
		}

		CurrencyRate currencyRate = new CurrencyRate();
		currencyRate.currency = Currency.parse(json.optJSONObject("currency"));
		currencyRate.code = JsonParser.getNullableString(json, "code");
		// In cb mode, values stays null; in the other mode, cb stays null and isCb stays false.
		if (cb) {
			currencyRate.cb = JsonParser.getNullableDouble(json, "cb");
			currencyRate.isCb = true;

		} else {
			JSONArray values = json.optJSONArray("values");
			int valuesCount = values == null ? 0 : values.length();
			currencyRate.values = new ArrayList<>(valuesCount);
			for (int i = 0; i < valuesCount; i++) {
				CourseValue value = CourseValue.parse(values.optJSONObject(i), sale);
				// Null results from CourseValue.parse are skipped rather than stored.
				if (value != null) {
					currencyRate.values.add(value);
				}
			}

			// An empty list is replaced by null, so callers only need to test for null.
			if (currencyRate.values.isEmpty()) {
				currencyRate.values = null;
			}

		}
		return currencyRate;

	}

	private CurrencyRate() {
	}

	public Double getCb() {
		return cb;
	}

	public String getCode() {
		String res = code;
		// Only the first value's unit is checked. A unit of 100 with code JPY gives 100 JPY, while
		// a unit of 1 or no unit returns the code unchanged.
		if (getValues() != null && !getValues().isEmpty()) {
			if (getValues().get(0).getUnit() != null) {
				if (getValues().get(0).getUnit().doubleValue() != 1.0) {
					res = getValues().get(0).getUnit().intValue() + " " + code;
				}
			}

		}
		return res;
	}

	public Currency getCurrency() {
		return currency;
	}

	public boolean isCb() {
		return isCb;
	}

	public List<CourseValue> getValues() {
		return values;
	}

	protected CurrencyRate(Parcel in) {
		currency = in.readParcelable(Currency.class.getClassLoader());
		// readValue pairs with writeValue so that a null cb survives; a null class loader is
		// enough for a Double.
		cb = (Double) in.readValue(null);
		isCb = in.readByte() == 1;
		code = in.readString();
		values = in.createTypedArrayList(CourseValue.CREATOR);
	}

	public static final Creator<CurrencyRate> CREATOR = new Creator<CurrencyRate>() {
		@Override
		public CurrencyRate createFromParcel(Parcel in) {
			return new CurrencyRate(in);
		}

		@Override
		public CurrencyRate[] newArray(int size) {
			return new CurrencyRate[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(currency, flags);
		dest.writeValue(cb);
		dest.writeByte((byte) (isCb ? 1 : 0));
		dest.writeString(code);
		dest.writeTypedList(values);
	}
}
