/*
 * Holds the client's totals in one loyalty programme, read from JSON by parse and passed on as a
 * Parcelable. The loyalty id is a primitive long and is never null; the point and cashback amounts
 * are boxed and may be null; the currency name is kept as text. writeToParcel and the Parcel
 * constructor move the fields in one order that both must keep.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The client's balance of one loyalty programme.
 */
public class BonusTotal implements Parcelable {

	protected long loyaltyId;
	protected Double amount;
	protected Double cashbackAmount;
	protected String currencyName;

	/**
	 * The no-argument constructor leaves loyaltyId 0 and the other fields null.
	 */
	protected BonusTotal() {
	}

	protected BonusTotal(JSONObject json) {
		loyaltyId = JsonParser.getNotNullableLong(json, "loyaltyId");
		amount = JsonParser.getNullableDouble(json, "amount");
		cashbackAmount = JsonParser.getNullableDouble(json, "cashbackAmount");
		currencyName = JsonParser.getNullableString(json, "currencyName");
	}

	/**
	 * A null object gives null rather than a total with id 0.
	 */
	public static BonusTotal parse(JSONObject json) {
		return json == null ? null : new BonusTotal(json);
	}


	public long getLoyaltyId() {
		return loyaltyId;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getCashbackAmount() {
		return cashbackAmount;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(loyaltyId);
		dest.writeValue(amount);
		dest.writeValue(cashbackAmount);
		dest.writeString(currencyName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected BonusTotal(Parcel in) {
		loyaltyId = in.readLong();
		amount = (Double) in.readValue(BonusTotal.class.getClassLoader());
		cashbackAmount = (Double) in.readValue(BonusTotal.class.getClassLoader());
		currencyName = in.readString();
	}

	public static final Creator<BonusTotal> CREATOR = new Creator<BonusTotal>() {
		@Override
		public BonusTotal createFromParcel(Parcel in) {
			return new BonusTotal(in);
		}

		@Override
		public BonusTotal[] newArray(int size) {
			return new BonusTotal[size];
		}
	};
}
