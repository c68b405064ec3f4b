/*
 * Wraps a card the client typed in for a single transfer as a RUB card that cannot be deleted. It
 * keeps the query part of the page's return URL and the random value so the transfer request can
 * send them back. In the parcel, the parent's fields come first, then params, then rnd.
 */
package ru.taltavia.faktura.multibank.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card the client has just entered on the bank's card page for one transfer: its masked number,
 * the parameters the page returned for it and the random number the page was opened with, which
 * the transfer sends back.
 */
public class CardForInnerTransfer extends B2PCard {

	private String params;
	private String rnd;

	public CardForInnerTransfer(String panmask, String url, String rnd, boolean inner) {
		super(panmask, Currency.RUB, inner);
		// Only the encoded query is kept, still percent-encoded: a url ending in ?a=1&b=2 gives
		// params a=1&b=2. A null url leaves params null.
		this.params = url == null ? null : Uri.parse(url).getEncodedQuery();
		this.rnd = rnd;
	}

	public String getParams() {
		return params;
	}

	public String getRnd() {
		return rnd;
	}

	@Override
	public boolean canDelete() {
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(params);
		dest.writeString(rnd);
	}

	protected CardForInnerTransfer(Parcel in) {
		super(in);
		params = in.readString();
		rnd = in.readString();
	}

	public static final Parcelable.Creator<CardForInnerTransfer> CREATOR = new Parcelable.Creator<CardForInnerTransfer>() {
		@Override
		public CardForInnerTransfer createFromParcel(Parcel in) {
			return new CardForInnerTransfer(in);
		}

		@Override
		public CardForInnerTransfer[] newArray(int size) {
			return new CardForInnerTransfer[size];
		}
	};
}
