/*
 * Wraps a single Currency taken from the "currency" object of a term's JSON and carries it through
 * Parcels. parse returns null for a null object.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A term of an account product the client may open: the currency the account is opened in.
 */
public class AccountProductTerm implements Parcelable {

	protected Currency currency;

	protected AccountProductTerm(JSONObject json) {
		// A term whose JSON lacks "currency" passes null to Currency.parse.
		currency = Currency.parse(json.optJSONObject("currency"));
	}

	public static AccountProductTerm parse(JSONObject json) {
		return json == null ? null : new AccountProductTerm(json);
	}

	public Currency getCurrency() {
		return currency;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(currency, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected AccountProductTerm(Parcel in) {
		// The currency is read with Currency's own class loader, matching writeParcelable in
		// writeToParcel.
		currency = in.readParcelable(Currency.class.getClassLoader());
	}

	public static final Creator<AccountProductTerm> CREATOR = new Creator<AccountProductTerm>() {
		@Override
		public AccountProductTerm createFromParcel(Parcel in) {
			return new AccountProductTerm(in);
		}

		@Override
		public AccountProductTerm[] newArray(int size) {
			return new AccountProductTerm[size];
		}
	};
}
