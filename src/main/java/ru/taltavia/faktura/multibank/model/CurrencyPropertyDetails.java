/*
 * Holds one name, value and optional number parsed from a JSON object and carried through a
 * Parcel, where number is written behind a presence byte so that null survives the round trip.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class CurrencyPropertyDetails implements Parcelable {

	// Field can be null
	private String name;
	// Field can be null
	private String value;
	// Field can be null
	private Long number;

	/**
	 * Null JSON gives null, so lists built from these results can contain null elements.
	 */
	public static CurrencyPropertyDetails parse(JSONObject json) {
		return json == null ? null : new CurrencyPropertyDetails(json);
	}

	private CurrencyPropertyDetails(JSONObject json) {
		name = JsonParser.getNullableString(json, "name");
		value = JsonParser.getNullableString(json, "value");
		number = JsonParser.getNullableLong(json, "number");
	}

	private CurrencyPropertyDetails(Parcel in) {
		name = in.readString();
		value = in.readString();
		// A presence byte of 0 means number was null and no long follows; any other value means a
		// long comes next, matching writeToParcel.
		if (in.readByte() == 0) {
			number = null;
		} else {
			number = in.readLong();
		}
	}

	public static final Creator<CurrencyPropertyDetails> CREATOR = new Creator<CurrencyPropertyDetails>() {
		@Override
		public CurrencyPropertyDetails createFromParcel(Parcel in) {
			return new CurrencyPropertyDetails(in);
		}

		@Override
		public CurrencyPropertyDetails[] newArray(int size) {
			return new CurrencyPropertyDetails[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(value);
		// A long cannot carry null, so this byte marks absence first.
		if (number == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(number);
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Long getNumber() {
		return number;
	}
}
