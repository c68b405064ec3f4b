/*
 * Holds a bank's card-to-card transfer options, read from a server JSON object and passed between
 * Android components as a Parcelable. The two parse entry points differ when the object is
 * missing: the ownBank variant always returns an instance with every flag false except the given
 * ownBank, while the other returns null. The parcel constructor must read the fields in exactly
 * the order writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * Card-to-card transfers of a bank (to its own or to the cards of other banks).
 */
public class Card2CardSettings implements Parcelable {

	protected boolean enabled;
	protected boolean ownBank;
	protected String merchant;
	protected boolean needSurname;
	protected boolean allowSaveAddedCard;

	public Card2CardSettings() {
	}

	protected Card2CardSettings(JSONObject json) {
		enabled = JsonParser.getBoolean(json, "enabled");
		ownBank = JsonParser.getBoolean(json, "ownBank");
		merchant = JsonParser.getNullableString(json, "merchant");
		needSurname = JsonParser.getBoolean(json, "needSurname");
		allowSaveAddedCard = JsonParser.getBoolean(json, "allowSaveAddedCard");
	}


	public boolean isEnabled() {
		return enabled;
	}

	public String getMerchant() {
		return merchant;
	}

	public static Card2CardSettings parse(JSONObject json, boolean ownBank) {
		// A null object still yields settings, so callers can test isEnabled. The argument then
		// overrides whatever ownBank the JSON held.
		Card2CardSettings settings = json == null ? new Card2CardSettings() : new Card2CardSettings(json);
		settings.ownBank = ownBank;
		return settings;
	}

	public static Card2CardSettings parse(JSONObject json) {
		return json == null ? null : new Card2CardSettings(json);
	}

	public boolean needSurname() {
		return needSurname;
	}

	public boolean allowSaveAddedCard() {
		return allowSaveAddedCard;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean is written as one byte, 1 for true. The reader treats any other byte as
		// false.
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeByte((byte) (ownBank ? 1 : 0));
		dest.writeString(merchant);
		dest.writeByte((byte) (needSurname ? 1 : 0));
		dest.writeByte((byte) (allowSaveAddedCard ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected Card2CardSettings(Parcel in) {
		enabled = in.readByte() == 1;
		ownBank = in.readByte() == 1;
		merchant = in.readString();
		needSurname = in.readByte() == 1;
		allowSaveAddedCard = in.readByte() == 1;
	}

	public static final Creator<Card2CardSettings> CREATOR = new Creator<Card2CardSettings>() {
		@Override
		public Card2CardSettings createFromParcel(Parcel in) {
			return new Card2CardSettings(in);
		}

		@Override
		public Card2CardSettings[] newArray(int size) {
			return new Card2CardSettings[size];
		}
	};
}
