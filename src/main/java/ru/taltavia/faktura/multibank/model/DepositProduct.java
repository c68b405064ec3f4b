/*
 * Describes a deposit product offered to the client, built from the server's JSON or from a
 * Parcel. The JSON constructor reads the id and name, combines the keys periodFrom and periodTo
 * into one Period, reads the whole-deposit flag, and turns each element of the terms array into a
 * DepositProductTerm. getPeriod turns the Period into text with a Context. The Parcel constructor
 * must read the fields in the order writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A deposit the client may open: its id, name, term (from - to), whether the whole deposit may be
 * chosen at once, and its terms by currency.
 */
public class DepositProduct implements Parcelable {

	protected long id;
	protected String name;
	protected DepositProductTerm.Period period;
	protected boolean canChooseWholeDeposit;
	/**
	 * Starts empty, so a product whose JSON has no terms array still holds a list; the Parcel
	 * constructor replaces it with the list it reads.
	 */
	protected ArrayList<DepositProductTerm> terms = new ArrayList<>();

	protected DepositProduct(JSONObject json) {
		// The id is read as a required value, while the name may be absent.
		id = JsonParser.getNotNullableLong(json, "id");
		name = JsonParser.getNullableString(json, "name");
		period = DepositProductTerm.Period.parse(json, "periodFrom", "periodTo");
		canChooseWholeDeposit = JsonParser.getBoolean(json, "canChooseWholeDeposit");
		JSONArray array = json.optJSONArray("terms");
		// The null check sits in the loop condition, so a missing terms array runs no iterations;
		// entries for which DepositProductTerm.parse returns null are skipped, so the list can be
		// shorter than the array.
		for (int i = 0; array != null && i < array.length(); i++) {
			DepositProductTerm term = DepositProductTerm.parse(array.optJSONObject(i));
			if (term != null) {
				terms.add(term);
			}
		}
	}

	public static DepositProduct parse(JSONObject json) {
		return json == null ? null : new DepositProduct(json);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The term of the deposit as a text; null when the bank gives none.
	 */
	public String getPeriod(Context context) {
		return period == null ? null : period.getPeriod(context);
	}

	public boolean isCanChooseWholeDeposit() {
		return canChooseWholeDeposit;
	}

	/**
	 * Returns the held list itself, not a copy, so changes made by the caller change the product.
	 */
	public List<DepositProductTerm> getTerms() {
		return terms;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		// writeParcelable records the class with the value and also accepts a null period;
		// readParcelable with Period's class loader restores either.
		dest.writeParcelable(period, flags);
		dest.writeByte((byte) (canChooseWholeDeposit ? 1 : 0));
		dest.writeTypedList(terms);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected DepositProduct(Parcel in) {
		id = in.readLong();
		name = in.readString();
		period = in.readParcelable(DepositProductTerm.Period.class.getClassLoader());
		canChooseWholeDeposit = in.readByte() != 0;
		terms = in.createTypedArrayList(DepositProductTerm.CREATOR);
	}

	public static final Creator<DepositProduct> CREATOR = new Creator<DepositProduct>() {
		@Override
		public DepositProduct createFromParcel(Parcel in) {
			return new DepositProduct(in);
		}

		@Override
		public DepositProduct[] newArray(int size) {
			return new DepositProduct[size];
		}
	};
}
