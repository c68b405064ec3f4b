/*
 * Holds the product totals of one bank for the main page, tagged with that bank's id. parse always
 * returns an object, even for null JSON, and the parcel methods carry the totals list and the id.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the main page shows of a bank: the totals of the client's products.
 */
public class MainPageInfo implements Parcelable {

	public ArrayList<TotalsInfo> totals;
	private long bankId;

	public static MainPageInfo parse(JSONObject json, long bankId) {
		MainPageInfo info = new MainPageInfo();
		info.bankId = bankId;
		// A null object or an absent "totals" gives an empty list through ModelLists.list, never
		// null, so the page gets a bank with no totals rather than no object.
		info.totals = ModelLists.list(json == null ? null : json.optJSONArray("totals"), TotalsInfo::parse);
		return info;
	}

	private MainPageInfo() {
	}

	public ArrayList<TotalsInfo> getTotals() {
		return totals;
	}

	public long getBankId() {
		return bankId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(totals);
		dest.writeLong(bankId);
	}

	protected MainPageInfo(Parcel in) {
		totals = in.createTypedArrayList(TotalsInfo.CREATOR);
		bankId = in.readLong();
	}

	public static final Creator<MainPageInfo> CREATOR = new Creator<MainPageInfo>() {
		@Override
		public MainPageInfo createFromParcel(Parcel in) {
			return new MainPageInfo(in);
		}

		@Override
		public MainPageInfo[] newArray(int size) {
			return new MainPageInfo[size];
		}
	};
}
