/*
 * A selectable bank entry built on SelectItem that adds a logo and the ks string parsed from JSON.
 * parse builds the base item from "id" and "name" and then sets the extra fields. In a Parcel the
 * SelectItem part comes first, then ks and icon, and the Parcel constructor must read in that same
 * order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;

/**
 * A bank to choose (by its BIC as id): its name, correspondent account and logo.
 */
public class BankSelectItem extends SelectItem {

	/** the bank's logo (it hides the icon resource of a plain choice) */
	public BankIcon icon;
	private String ks;

	public BankSelectItem(String id, String name) {
		super(id, name);
	}

	public static BankSelectItem parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		BankSelectItem item = new BankSelectItem(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
		item.ks = JsonParser.getNullableString(json, "ks");
		// A missing "icon" object passes null to BankIcon.parse.
		item.icon = BankIcon.parse(json.optJSONObject("icon"));
		return item;
	}

	public BankIcon getIcon() {
		return icon;
	}

	public String getKs() {
		return ks;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(ks);
		// Written after ks; changing this order breaks reading in BankSelectItem(Parcel).
		dest.writeParcelable(icon, flags);
	}

	protected BankSelectItem(Parcel in) {
		super(in);
		ks = in.readString();
		icon = in.readParcelable(BankIcon.class.getClassLoader());
	}

	public static final Parcelable.Creator<BankSelectItem> CREATOR = new Parcelable.Creator<BankSelectItem>() {
		@Override
		public BankSelectItem createFromParcel(Parcel in) {
			return new BankSelectItem(in);
		}

		@Override
		public BankSelectItem[] newArray(int size) {
			return new BankSelectItem[size];
		}
	};
}
