/*
 * Describes a payee bank for a currency transfer, built either from a search result in JSON or
 * from a name the client entered. It adds two fields on top of BankSelectItem and is carried as a
 * Parcel.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A payee bank of a currency transfer: one the search found (with its SWIFT code), or the name the
 * client typed when the bank is not among them.
 */
public class CurrencyBankSelectItem extends BankSelectItem {
	/**
	 * Set only by the public constructor. The JSON constructor leaves it false, and the Parcel
	 * constructor restores it.
	 */
	protected boolean typed;
	protected String bankName;

	/**
	 * A bank known only by the name typed (typed true) or found by it.
	 */
	public CurrencyBankSelectItem(boolean typed, String bankName) {
		// The typed name serves as both the id and the name of the base item.
		super(bankName, bankName);
		this.typed = typed;
		this.bankName = bankName;
	}

	protected CurrencyBankSelectItem(JSONObject json) {
		super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
		icon = BankIcon.parse(json.optJSONObject("icon"));
		bankName = JsonParser.getNullableString(json, "bankName");
		// Falls back to getName() when the JSON carries no bankName.
		if (bankName == null) {
			bankName = getName();
		}
	}

	public static CurrencyBankSelectItem parse(JSONObject json) {
		return json == null ? null : new CurrencyBankSelectItem(json);
	}

	public boolean isTyped() {
		return typed;
	}

	public String getBankName() {
		return bankName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields are written first and read first by super(in), followed by typed and then
		// bankName.
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (typed ? 1 : 0));
		dest.writeString(bankName);
	}

	protected CurrencyBankSelectItem(Parcel in) {
		super(in);
		typed = in.readByte() != 0;
		bankName = in.readString();
	}

	public static final Creator<CurrencyBankSelectItem> CREATOR = new Creator<CurrencyBankSelectItem>() {
		@Override
		public CurrencyBankSelectItem createFromParcel(Parcel in) {
			return new CurrencyBankSelectItem(in);
		}

		@Override
		public CurrencyBankSelectItem[] newArray(int size) {
			return new CurrencyBankSelectItem[size];
		}
	};
}
