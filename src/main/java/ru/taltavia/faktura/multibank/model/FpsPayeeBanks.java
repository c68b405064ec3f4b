/*
 * Holds the Faster Payments banks that a transfer can be sent to and the payee's default bank, for
 * an account at the bank whose id the caller passes in. The id is not read from the JSON: parse
 * takes it as a separate argument, and the Parcel round trip carries it along with the list.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The banks of the faster payments system a transfer from an account of the bank (bankId) can go
 * to, and the one the payee chose as default.
 */
public class FpsPayeeBanks implements Parcelable {

	protected long bankId;
	protected ArrayList<BankSelectItem> payeeBanks;
	protected String defaultPayeeBank;

	protected FpsPayeeBanks(JSONObject json, long bankId) {
		this.bankId = bankId;
		JSONArray array = json.optJSONArray("payeeBanks");
		// When payeeBanks is missing, count is 0, so the list is created empty and the loop does
		// not run; the array length is only a capacity hint, since entries for which
		// BankSelectItem.parse returns null are dropped.
		int count = array == null ? 0 : array.length();
		payeeBanks = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			BankSelectItem bank = BankSelectItem.parse(array.optJSONObject(i));
			if (bank != null) {
				payeeBanks.add(bank);
			}
		}
		// Read as a plain string; nothing here checks that it names one of payeeBanks.
		defaultPayeeBank = JsonParser.getNullableString(json, "defaultPayeeBank");
	}

	public static FpsPayeeBanks parse(JSONObject json, long bankId) {
		return json == null ? null : new FpsPayeeBanks(json, bankId);
	}

	public long getBankId() {
		return bankId;
	}

	public ArrayList<BankSelectItem> getPayeeBanks() {
		// Returns the held list, not a copy.
		return payeeBanks;
	}

	public String getDefaultPayeeBank() {
		return defaultPayeeBank;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(bankId);
		dest.writeTypedList(payeeBanks);
		dest.writeString(defaultPayeeBank);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected FpsPayeeBanks(Parcel in) {
		bankId = in.readLong();
		payeeBanks = in.createTypedArrayList(BankSelectItem.CREATOR);
		defaultPayeeBank = in.readString();
	}

	public static final Creator<FpsPayeeBanks> CREATOR = new Creator<FpsPayeeBanks>() {
		@Override
		public FpsPayeeBanks createFromParcel(Parcel in) {
			return new FpsPayeeBanks(in);
		}

		@Override
		public FpsPayeeBanks[] newArray(int size) {
			return new FpsPayeeBanks[size];
		}
	};
}
