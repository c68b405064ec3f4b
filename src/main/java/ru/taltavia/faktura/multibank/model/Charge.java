/*
 * Holds one charge read from a JSON object and carries it between Android components as a
 * Parcelable. The private constructor fills fields from JSON; the Parcel constructor reads them
 * back in the exact order writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class Charge implements Parcelable {
	/**
	 * Идентификатор
	 */
	private String uin;

	/**
	 * Наименование
	 */
	private String name;

	/**
	 * Дата начисления
	 */
	private long date;

	/**
	 * Сумма
	 */
	private double amount;

	/**
	 * Комиссия
	 */
	private double commission;

	/**
	 * A null object gives null, so callers can pass an optJSONObject result directly.
	 */
	protected static Charge parse(JSONObject charge) {
		if (charge == null) {
			return null;
		}
		return new Charge(charge);
	}

	private Charge(JSONObject charge) {
		uin = JsonParser.getNullableString(charge, "uin");
		name = JsonParser.getNullableString(charge, "name");
		// A missing "date" becomes 0.
		date = charge.optLong("date", 0);
		amount = JsonParser.getNotNullableDouble(charge, "amount");
		commission = JsonParser.getNotNullableDouble(charge, "commission");
	}

	public String getUin() {
		return uin;
	}

	public String getName() {
		return name;
	}

	public long getDate() {
		return date;
	}

	public double getAmount() {
		return amount;
	}

	public double getCommission() {
		return commission;
	}

	/**
	 * Reads uin, name, date, amount, commission in writeToParcel order; reordering either side
	 * corrupts the values.
	 */
	protected Charge(Parcel in) {
		uin = in.readString();
		name = in.readString();
		date = in.readLong();
		amount = in.readDouble();
		commission = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uin);
		dest.writeString(name);
		dest.writeLong(date);
		dest.writeDouble(amount);
		dest.writeDouble(commission);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Charge> CREATOR = new Creator<Charge>() {
		@Override
		public Charge createFromParcel(Parcel in) {
			return new Charge(in);
		}

		@Override
		public Charge[] newArray(int size) {
			return new Charge[size];
		}
	};
}
