/*
 * Describes an account offer read from JSON or a Parcel: an id, a name and the list of
 * AccountProductTerm entries for the currencies offered. The term list belongs to the object, and
 * getTerms hands out that same list.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An account the client may open: its id, name and the terms (currencies) it is offered in.
 */
public class AccountProduct implements Parcelable {

	protected long id;
	protected String name;
	protected ArrayList<AccountProductTerm> terms = new ArrayList<>();

	protected AccountProduct(JSONObject json) {
		id = JsonParser.getNotNullableLong(json, "id");
		name = JsonParser.getNullableString(json, "name");
		JSONArray array = json.optJSONArray("terms");
		// A missing "terms" array leaves the list empty, and entries that are not JSON objects
		// parse to null and are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			AccountProductTerm term = AccountProductTerm.parse(array.optJSONObject(i));
			if (term != null) {
				terms.add(term);
			}
		}
	}

	public static AccountProduct parse(JSONObject json) {
		return json == null ? null : new AccountProduct(json);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<AccountProductTerm> getTerms() {
		return terms;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		// Terms are written as a typed list after the id and name, and rebuilt in that order with
		// AccountProductTerm.CREATOR.
		dest.writeTypedList(terms);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected AccountProduct(Parcel in) {
		id = in.readLong();
		name = in.readString();
		terms = in.createTypedArrayList(AccountProductTerm.CREATOR);
	}

	public static final Creator<AccountProduct> CREATOR = new Creator<AccountProduct>() {
		@Override
		public AccountProduct createFromParcel(Parcel in) {
			return new AccountProduct(in);
		}

		@Override
		public AccountProduct[] newArray(int size) {
			return new AccountProduct[size];
		}
	};
}
