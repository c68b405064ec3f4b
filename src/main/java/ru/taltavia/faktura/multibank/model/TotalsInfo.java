/*
 * Holds the client's totals for one kind of products, one TotalAmount per currency, built from
 * JSON only through parse since the no-argument constructor is private. The type string maps to a
 * ProductsInfo.TypeMode, and the "totals" array is turned into TotalAmount objects through
 * ModelLists.list with TotalAmount::parse. When parceled, the type travels as its enum name and is
 * mapped back with the same getTypeMode call.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The client's total of one kind of products (accounts, deposits, ...), a sum per currency.
 */
public class TotalsInfo implements Parcelable {

	/**
	 * Public and also settable directly, though parse is what fills it.
	 */
	public ProductsInfo.TypeMode type;
	private ArrayList<TotalAmount> totalsList;

	public static TotalsInfo parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		TotalsInfo info = new TotalsInfo();
		info.type = ProductsInfo.TypeMode.getTypeMode(JsonParser.getNullableString(json, "type"));
		info.totalsList = ModelLists.list(json.optJSONArray("totals"), TotalAmount::parse);
		return info;
	}

	private TotalsInfo() {
	}

	public ProductsInfo.TypeMode getType() {
		return type;
	}

	public ArrayList<TotalAmount> getTotalsList() {
		return totalsList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Calls name() on type, so type must be non-null before the object is parceled;
		// getTypeMode must then accept the enum name it gets back on reading.
		dest.writeString(type.name());
		dest.writeTypedList(totalsList);
	}

	protected TotalsInfo(Parcel in) {
		type = ProductsInfo.TypeMode.getTypeMode(in.readString());
		// createTypedArrayList returns null when a null list was written.
		totalsList = in.createTypedArrayList(TotalAmount.CREATOR);
	}

	public static final Creator<TotalsInfo> CREATOR = new Creator<TotalsInfo>() {
		@Override
		public TotalsInfo createFromParcel(Parcel in) {
			return new TotalsInfo(in);
		}

		@Override
		public TotalsInfo[] newArray(int size) {
			return new TotalsInfo[size];
		}
	};
}
