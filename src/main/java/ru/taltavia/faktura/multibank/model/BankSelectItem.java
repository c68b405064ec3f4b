package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;

/**
 * A bank to choose (a payee bank of a transfer, a bank of the faster payments system): its id,
 * name, BIC, correspondent account and logo.
 */
public class BankSelectItem extends SelectItem {
	/** The bank's logo; it hides the picture resource of a plain item. */
	public BankIcon icon;
	protected String bic;
	protected String ks;

	public BankSelectItem(String id, String name) {
		super(id, name);
	}

	protected BankSelectItem(JSONObject json) {
		super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
		icon = BankIcon.parse(json.optJSONObject("icon"));
		bic = JsonParser.getNullableString(json, "bic");
		ks = JsonParser.getNullableString(json, "ks");
		setHint(bic);
	}

	public static BankSelectItem parse(JSONObject json) {
		return json == null ? null : new BankSelectItem(json);
	}

	public BankIcon getIcon() {
		return icon;
	}

	public String getBic() {
		return bic;
	}

	public String getKs() {
		return ks;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(icon, flags);
		dest.writeString(bic);
		dest.writeString(ks);
	}

	protected BankSelectItem(Parcel in) {
		super(in);
		icon = in.readParcelable(BankIcon.class.getClassLoader());
		bic = in.readString();
		ks = in.readString();
	}

	public static final Creator<BankSelectItem> CREATOR = new Creator<BankSelectItem>() {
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
