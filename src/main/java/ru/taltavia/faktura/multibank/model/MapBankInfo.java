/*
 * Carries a bank's name and BIC to a map screen; both are fixed at construction, and the parcel
 * methods write and read them in the same order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The bank whose offices a map shows: its name (the title) and BIC.
 */
public class MapBankInfo implements Parcelable {

	private final String name;
	private final String bic;

	public MapBankInfo(String name, String bic) {
		this.name = name;
		this.bic = bic;
	}

	public String getName() {
		return name;
	}

	public String getBic() {
		return bic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(bic);
	}

	/**
	 * Name first, then BIC, as writeToParcel wrote them; swapping the reads would swap the two
	 * strings without any error.
	 */
	protected MapBankInfo(Parcel in) {
		name = in.readString();
		bic = in.readString();
	}

	public static final Creator<MapBankInfo> CREATOR = new Creator<MapBankInfo>() {
		@Override
		public MapBankInfo createFromParcel(Parcel in) {
			return new MapBankInfo(in);
		}

		@Override
		public MapBankInfo[] newArray(int size) {
			return new MapBankInfo[size];
		}
	};
}
