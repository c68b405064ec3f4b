/*
 * Collects the exchange rates sent for a currency pair into a list, parsed from the rates array of
 * a server object and parcelled as a typed list. parse never returns null: a null object or a
 * missing array gives an empty list.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The exchange rates of a currency pair, as the server sent them when its rates had changed.
 */
public class ConversionRates implements Parcelable {

	private ArrayList<CurrencyRate> rates = new ArrayList<>();

	public ConversionRates() {
	}

	public static ConversionRates parse(JSONObject json) {
		ConversionRates result = new ConversionRates();
		JSONArray array = json == null ? null : json.optJSONArray("rates");
		// The array != null test sits in the loop condition, so a missing array simply runs no
		// iterations.
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					// An entry that CurrencyRate.parse rejects with a JSONException is dropped and
					// the rest still parse; entries that are not objects are skipped too.
					result.rates.add(CurrencyRate.parse(item, false, true));
				}
			} catch (JSONException ignored) {
			}
		}
		return result;
	}

	public ArrayList<CurrencyRate> getRates() {
		return rates;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(rates);
	}

	protected ConversionRates(Parcel in) {
		rates = in.createTypedArrayList(CurrencyRate.CREATOR);
	}

	public static final Creator<ConversionRates> CREATOR = new Creator<ConversionRates>() {
		@Override
		public ConversionRates createFromParcel(Parcel in) {
			return new ConversionRates(in);
		}

		@Override
		public ConversionRates[] newArray(int size) {
			return new ConversionRates[size];
		}
	};
}
