/*
 * Represents an outside card stored for card-to-card transfers as a PayProduct with its number,
 * currency and two flags. It always reports the B2P product and pay types, has no known balance
 * and no account, and can always be deleted. The JSON and Parcel constructors both fill the
 * PayProduct part first and the card's own fields after it, and the Parcel constructor must read
 * in the exact order writeToParcel writes.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A card of another bank (or of this bank, held elsewhere) that the client added for card-to-card
 * transfers.
 */
public class B2PCard extends PayProduct {

	private String number;
	private Currency currency;
	private boolean ownBank;
	private boolean onlyInnerTransfer;

	public static B2PCard parse(JSONObject json) {
		return json == null ? null : new B2PCard(json);
	}

	/**
	 * Builds a card without JSON; the PayProduct part comes from its no-argument constructor and
	 * onlyInnerTransfer stays false.
	 */
	protected B2PCard(String number, Currency currency, boolean ownBank) {
		this.number = number;
		this.currency = currency;
		this.ownBank = ownBank;
	}

	protected B2PCard(JSONObject json) {
		super(json);
		number = JsonParser.getNullableString(json, "number");
		// The currency object may be absent, in which case optJSONObject passes null.
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));
		ownBank = JsonParser.getBoolean(json, "ownBank");
		// The JSON key differs from the field name: the flag is read from
		// "cardForOnlyInnerTransfer".
		onlyInnerTransfer = JsonParser.getBoolean(json, "cardForOnlyInnerTransfer");
	}

	@Override
	public int getProductType() {
		return TYPE_B2P_CARD;
	}

	@Override
	public int getPayType() {
		return PAY_TYPE_B2P_CARD;
	}

	@Override
	public String getNumber() {
		return number;
	}

	@Override
	public Currency getCurrency() {
		return currency;
	}

	/**
	 * The balance of another bank's card is not known.
	 */
	@Override
	public Double getTotalSum() {
		return null;
	}

	@Override
	public Account getAccount() {
		// No account stands behind an outside card, so callers of getAccount must handle null.
		return null;
	}

	public boolean isOwnBank() {
		return ownBank;
	}

	/**
	 * The card may only receive transfers inside this bank.
	 */
	public boolean cardForOnlyInnerTransfer() {
		return onlyInnerTransfer;
	}

	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass data comes first in the parcel, matching super(in) in the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(number);
		dest.writeParcelable(currency, flags);
		dest.writeByte((byte) (ownBank ? 1 : 0));
		dest.writeByte((byte) (onlyInnerTransfer ? 1 : 0));
	}

	protected B2PCard(Parcel in) {
		super(in);
		number = in.readString();
		currency = in.readParcelable(Currency.class.getClassLoader());
		ownBank = in.readByte() == 1;
		onlyInnerTransfer = in.readByte() == 1;
	}

	public static final Parcelable.Creator<B2PCard> CREATOR = new Parcelable.Creator<B2PCard>() {
		@Override
		public B2PCard createFromParcel(Parcel in) {
			return new B2PCard(in);
		}

		@Override
		public B2PCard[] newArray(int size) {
			return new B2PCard[size];
		}
	};
}
