/*
 * Holds one money movement parsed from a JSON object and carried between screens in a Parcel.
 * parse picks the class from the "cardNum" key. writeToParcel puts a kind byte before the fields
 * so that CREATOR, through read, rebuilds the same class, which means the Parcel constructor may
 * only be reached after that byte is consumed. getTopString and getBottomString give the two lines
 * shown in a list.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A movement of money that makes up an operation in the history: when, how much, between whom and
 * what for. A movement made with a card (it has the card's number) is an {@link Operation}.
 */
public class PfmMotion implements Parcelable {

	/**
	 * Kind bytes written first in the Parcel; read compares only against KIND_OPERATION, so any
	 * other byte yields a plain PfmMotion.
	 */
	private static final byte KIND_MOTION = 0;
	private static final byte KIND_OPERATION = 1;

	protected String date;
	/**
	 * Boxed so a missing amount stays null; writeValue and readValue keep that null across a
	 * Parcel.
	 */
	protected Double amount;
	protected Currency currency;
	protected String payer;
	protected String payee;
	protected String detail;
	protected String shortDetail;

	protected PfmMotion(JSONObject json) {
		date = JsonParser.getNullableString(json, "date");
		amount = JsonParser.getNullableDouble(json, "amount");
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));
		payer = JsonParser.getNullableString(json, "payer");
		payee = JsonParser.getNullableString(json, "payee");
		detail = JsonParser.getNullableString(json, "detail");
		shortDetail = JsonParser.getNullableString(json, "shortDetail");
	}

	public static PfmMotion parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		// TextUtils.isEmpty covers both a missing and an empty "cardNum": {"cardNum":""} gives a
		// PfmMotion, while {"cardNum":"1234"} gives an Operation.
		return TextUtils.isEmpty(JsonParser.getNullableString(json, "cardNum")) ? new PfmMotion(json) : new Operation(json);
	}

	public String getDate() {
		return date;
	}

	public Double getAmount() {
		return amount;
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getPayer() {
		return payer;
	}

	public String getPayee() {
		return payee;
	}

	public String getDetail() {
		return detail;
	}

	public String getShortDetail() {
		return shortDetail;
	}

	/**
	 * The first line in the list: the short text of the movement, else its full text.
	 */
	public String getTopString() {
		// An empty shortDetail counts as absent, so "" falls back to detail, which may itself be
		// null.
		return TextUtils.isEmpty(shortDetail) ? detail : shortDetail;
	}

	/**
	 * The second line in the list: the date of the movement.
	 */
	public String getBottomString() {
		return date;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay the first value written, because read consumes it before either constructor
		// reads the remaining fields in this same order.
		dest.writeByte(this instanceof Operation ? KIND_OPERATION : KIND_MOTION);
		dest.writeString(date);
		dest.writeValue(amount);
		dest.writeParcelable(currency, flags);
		dest.writeString(payer);
		dest.writeString(payee);
		dest.writeString(detail);
		dest.writeString(shortDetail);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the fields after the kind byte, which the creators read first.
	 */
	protected PfmMotion(Parcel in) {
		date = in.readString();
		amount = (Double) in.readValue(Double.class.getClassLoader());
		currency = in.readParcelable(Currency.class.getClassLoader());
		payer = in.readString();
		payee = in.readString();
		detail = in.readString();
		shortDetail = in.readString();
	}

	static PfmMotion read(Parcel in) {
		return in.readByte() == KIND_OPERATION ? new Operation(in) : new PfmMotion(in);
	}

	public static final Creator<PfmMotion> CREATOR = new Creator<PfmMotion>() {
		@Override
		public PfmMotion createFromParcel(Parcel in) {
			return read(in);
		}

		@Override
		public PfmMotion[] newArray(int size) {
			return new PfmMotion[size];
		}
	};
}
