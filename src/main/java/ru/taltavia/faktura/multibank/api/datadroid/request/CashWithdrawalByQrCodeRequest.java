/*
 * Takes cash from a card at the ATM named by a scanned QR code. It sends the code, source card and
 * amount with the selected bank id, and PayRequest parses the answer. The request has no template
 * or PFM category.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Takes cash from a card at the ATM whose QR code was scanned.
 */
public class CashWithdrawalByQrCodeRequest extends PayRequest {
	public static final String URL = "json/cashWithdrawalByQrCode";

	public CashWithdrawalByQrCodeRequest(String qrCode, String from, String amount) {
		super(URL, NetworkConnection.Method.POST, null, null);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("qrCode", qrCode);
		appendParameter("from", from);
		// The amount is sent as the String the caller passed, with no check here.
		appendParameter("amount", amount);
	}

	/**
	 * Parcelable CREATOR; restores the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<CashWithdrawalByQrCodeRequest> CREATOR = new Parcelable.Creator<CashWithdrawalByQrCodeRequest>() {
		@Override
		public CashWithdrawalByQrCodeRequest createFromParcel(Parcel in) {
			return new CashWithdrawalByQrCodeRequest(in);
		}

		@Override
		public CashWithdrawalByQrCodeRequest[] newArray(int size) {
			return new CashWithdrawalByQrCodeRequest[size];
		}
	};

	private CashWithdrawalByQrCodeRequest(Parcel in) {
		super(in);
	}
}
