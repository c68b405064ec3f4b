/*
 * Holds one named requisite code with a type number and a text value, read from JSON or a Parcel.
 * getDoubleValue reads the text value as a number.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A requisite of an account or card (its name, code and value).
 */
public class AccountCode implements Parcelable {

	protected String code;
	protected String name;
	protected int type;
	protected String value;

	protected AccountCode() {
	}

	protected AccountCode(JSONObject json) {
		code = JsonParser.getNullableString(json, "code");
		name = JsonParser.getNullableString(json, "name");
		type = JsonParser.getNotNullableInt(json, "type");
		value = JsonParser.getNullableString(json, "value");
	}

	public static AccountCode parse(JSONObject json) {
		return json == null ? null : new AccountCode(json);
	}


	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public Double getDoubleValue() {
		try {
			// Commas become dots and plain spaces are dropped first, so "1 234,56" gives 1234.56.
			// A null or unparsable value gives null instead of throwing.
			return value == null ? null : Double.valueOf(value.replace(',', '.').replace(" ", ""));
		} catch (NumberFormatException e) {
			return null;
		}
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order code, name, type, value must match the reads in the Parcel constructor.
		dest.writeString(code);
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeString(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected AccountCode(Parcel in) {
		code = in.readString();
		name = in.readString();
		type = in.readInt();
		value = in.readString();
	}

	public static final Creator<AccountCode> CREATOR = new Creator<AccountCode>() {
		@Override
		public AccountCode createFromParcel(Parcel in) {
			return new AccountCode(in);
		}

		@Override
		public AccountCode[] newArray(int size) {
			return new AccountCode[size];
		}
	};
}
