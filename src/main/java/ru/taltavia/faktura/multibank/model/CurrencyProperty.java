/*
 * Groups a currency with two optional lists of property details, one flat and one split into
 * groups. Each instance is built from JSON or restored from a Parcel. The JSON constructor hands
 * each array element to the detail classes' parse methods. The Parcel constructor reads the
 * currency and the two lists in the order writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyProperty implements Parcelable {

	// Field can be null
	private Currency currency;
	// Field can be null
	private List<CurrencyPropertyDetails> curPropertyDetails;
	// Field can be null
	private List<CurrencyPropertyDetailsWithGroup> curPropertyDetailsWithGroup;

	/**
	 * Returns null for null JSON, which the private constructor relies on because it dereferences
	 * json directly.
	 */
	public static CurrencyProperty parse(JSONObject json) {
		return json == null ? null : new CurrencyProperty(json);
	}

	private CurrencyProperty(JSONObject json) {
		// parseAllowNull keeps a missing currency object as null instead of an empty Currency.
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));

		final JSONArray detailsJsonArray = json.optJSONArray("curPropertyDetails");
		final int detailsCount = detailsJsonArray == null ? 0 : detailsJsonArray.length();
		// A missing or empty array leaves the list null, never empty. An entry that is not a JSON
		// object becomes a null element, because optJSONObject returns null and parse passes it
		// through.
		if (detailsCount > 0) {
			curPropertyDetails = new ArrayList<>(detailsCount);
			for (int i = 0; i < detailsCount; i++) {
				curPropertyDetails.add(CurrencyPropertyDetails.parse(detailsJsonArray.optJSONObject(i)));
			}
		}

		final JSONArray detailsGroupJsonArray = json.optJSONArray("curPropertyDetailsWithGroup");
		final int detailsGroupCount = detailsGroupJsonArray == null ? 0 : detailsGroupJsonArray.length();
		if (detailsGroupCount > 0) {
			curPropertyDetailsWithGroup = new ArrayList<>(detailsGroupCount);
			for (int i = 0; i < detailsGroupCount; i++) {
				curPropertyDetailsWithGroup.add(CurrencyPropertyDetailsWithGroup.parse(detailsGroupJsonArray.optJSONObject(i)));
			}
		}
	}

	protected CurrencyProperty(Parcel in) {
		// The class loader of Currency lets the nested Parcelable be recreated.
		currency = in.readParcelable(Currency.class.getClassLoader());
		curPropertyDetails = in.createTypedArrayList(CurrencyPropertyDetails.CREATOR);
		curPropertyDetailsWithGroup = in.createTypedArrayList(CurrencyPropertyDetailsWithGroup.CREATOR);
	}

	public static final Creator<CurrencyProperty> CREATOR = new Creator<CurrencyProperty>() {
		@Override
		public CurrencyProperty createFromParcel(Parcel in) {
			return new CurrencyProperty(in);
		}

		@Override
		public CurrencyProperty[] newArray(int size) {
			return new CurrencyProperty[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(currency, flags);
		// writeTypedList records a null list, so createTypedArrayList reads it back as null.
		dest.writeTypedList(curPropertyDetails);
		dest.writeTypedList(curPropertyDetailsWithGroup);
	}

	public Currency getCurrency() {
		return currency;
	}

	public List<CurrencyPropertyDetails> getCurPropertyDetails() {
		return curPropertyDetails;
	}

	public List<CurrencyPropertyDetailsWithGroup> getCurPropertyDetailsWithGroup() {
		return curPropertyDetailsWithGroup;
	}
}
