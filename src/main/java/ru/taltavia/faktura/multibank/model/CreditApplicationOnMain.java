/*
 * Reads the main-page application summary from JSON and carries it between components as a
 * Parcelable. Missing keys leave the matching fields null, and the nested currency and state
 * objects go through their own parse methods.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The client's latest credit application shown on the main page: the amount asked (or offered),
 * its state, and the preliminary decision when the bank made one (pprId).
 */
public class CreditApplicationOnMain implements Parcelable {

	protected Long pprId;
	protected Double anyAmount;
	protected Currency anyCurrency;
	protected CreditState state;

	protected CreditApplicationOnMain() {
	}

	protected CreditApplicationOnMain(JSONObject json) {
		pprId = JsonParser.getNullableLong(json, "pprId");
		anyAmount = JsonParser.getNullableDouble(json, "anyAmount");
		// optJSONObject gives null when the key is missing or holds something other than an
		// object, so parseAllowNull receives null then.
		anyCurrency = Currency.parseAllowNull(json.optJSONObject("anyCurrency"));
		// A missing state object gives a null state, since CreditState.parse returns null for null
		// input.
		state = CreditState.parse(json.optJSONObject("state"));
	}

	public static CreditApplicationOnMain parse(JSONObject json) {
		return json == null ? null : new CreditApplicationOnMain(json);
	}

	public Long getPprId() {
		return pprId;
	}

	public Double getAnyAmount() {
		return anyAmount;
	}

	public Currency getAnyCurrency() {
		return anyCurrency;
	}

	public CreditState getState() {
		return state;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nullable numbers go through writeValue so that null survives, and the Parcel constructor
		// reads the four fields back in exactly this order.
		dest.writeValue(pprId);
		dest.writeValue(anyAmount);
		dest.writeParcelable(anyCurrency, flags);
		dest.writeParcelable(state, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CreditApplicationOnMain(Parcel in) {
		pprId = (Long) in.readValue(Long.class.getClassLoader());
		anyAmount = (Double) in.readValue(Double.class.getClassLoader());
		anyCurrency = in.readParcelable(Currency.class.getClassLoader());
		state = in.readParcelable(CreditState.class.getClassLoader());
	}

	public static final Creator<CreditApplicationOnMain> CREATOR = new Creator<CreditApplicationOnMain>() {
		@Override
		public CreditApplicationOnMain createFromParcel(Parcel in) {
			return new CreditApplicationOnMain(in);
		}

		@Override
		public CreditApplicationOnMain[] newArray(int size) {
			return new CreditApplicationOnMain[size];
		}
	};
}
