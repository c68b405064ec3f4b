/*
 * Reads one phone auto payment from a JSON object and round-trips it through a Parcel; parse
 * returns null for a null object, and the fields are written and read in the same fixed order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An auto payment of a phone: the phone is topped up by the amount from the account.
 */
public class PhoneAutoPay implements Parcelable {

	protected long id;
	protected String name;
	protected String phoneNumber;
	/**
	 * Boxed so a missing amount stays null, including through writeValue and readValue.
	 */
	protected Double amount;
	protected String accountId;
	protected boolean active;

	protected PhoneAutoPay(JSONObject json) {
		id = JsonParser.getNotNullableLong(json, "id");
		name = JsonParser.getNullableString(json, "name");
		phoneNumber = JsonParser.getNullableString(json, "phoneNumber");
		amount = JsonParser.getNullableDouble(json, "amount");
		accountId = JsonParser.getNullableString(json, "accountId");
		active = JsonParser.getBoolean(json, "active");
	}

	public static PhoneAutoPay parse(JSONObject json) {
		return json == null ? null : new PhoneAutoPay(json);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public Double getAmount() {
		return amount;
	}

	public String getAccountId() {
		return accountId;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(phoneNumber);
		dest.writeValue(amount);
		dest.writeString(accountId);
		// The boolean travels as a byte, 1 or 0, and any non-zero byte reads back as true.
		dest.writeByte((byte) (active ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: id, name, phone number, amount, account id,
	 * active; changing one side without the other shifts every later field.
	 */
	protected PhoneAutoPay(Parcel in) {
		id = in.readLong();
		name = in.readString();
		phoneNumber = in.readString();
		amount = (Double) in.readValue(Double.class.getClassLoader());
		accountId = in.readString();
		active = in.readByte() != 0;
	}

	public static final Creator<PhoneAutoPay> CREATOR = new Creator<PhoneAutoPay>() {
		@Override
		public PhoneAutoPay createFromParcel(Parcel in) {
			return new PhoneAutoPay(in);
		}

		@Override
		public PhoneAutoPay[] newArray(int size) {
			return new PhoneAutoPay[size];
		}
	};
}
