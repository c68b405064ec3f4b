/*
 * Holds the bank's information block for the ATM QR cash form, parsed from the infoBlock key of a
 * server object and passed between screens as a Parcelable. parse returns null for a null object,
 * while a present object without infoBlock gives a form whose block is null.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The form for taking cash at an ATM by its QR code: the bank's texts around it.
 */
public class CashWithdrawalByQrCodeForm implements Parcelable {

	protected InfoBlock infoBlock;

	protected CashWithdrawalByQrCodeForm(JSONObject json) {
		infoBlock = InfoBlock.parse(json.optJSONObject("infoBlock"));
	}

	public static CashWithdrawalByQrCodeForm parse(JSONObject json) {
		return json == null ? null : new CashWithdrawalByQrCodeForm(json);
	}

	public InfoBlock getInfoBlock() {
		return infoBlock;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null block is written as null and read back as null.
		dest.writeParcelable(infoBlock, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CashWithdrawalByQrCodeForm(Parcel in) {
		infoBlock = in.readParcelable(InfoBlock.class.getClassLoader());
	}

	public static final Creator<CashWithdrawalByQrCodeForm> CREATOR = new Creator<CashWithdrawalByQrCodeForm>() {
		@Override
		public CashWithdrawalByQrCodeForm createFromParcel(Parcel in) {
			return new CashWithdrawalByQrCodeForm(in);
		}

		@Override
		public CashWithdrawalByQrCodeForm[] newArray(int size) {
			return new CashWithdrawalByQrCodeForm[size];
		}
	};
}
