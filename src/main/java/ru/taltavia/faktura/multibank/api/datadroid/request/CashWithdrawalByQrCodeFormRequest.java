/*
 * Fetches the form for a cash withdrawal by QR code, sending only the selected bank id. parse
 * passes the object returned by ErrorHandler.processErrors to CashWithdrawalByQrCodeForm.parse and
 * stores the result under URL. The withdrawal itself is made by a separate request class.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CashWithdrawalByQrCodeForm;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The form for taking cash at an ATM by its QR code.
 */
public class CashWithdrawalByQrCodeFormRequest extends Request {
	public static final String URL = "json/cashWithdrawalByQrCodeForm";

	public CashWithdrawalByQrCodeFormRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// If processErrors yields null, it is handed to the form parser as is; nothing here checks
		// for it.
		bundle.putParcelable(URL, CashWithdrawalByQrCodeForm.parse(data));
		return bundle;
	}

	/**
	 * Parcelable CREATOR; rebuilds the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<CashWithdrawalByQrCodeFormRequest> CREATOR = new Parcelable.Creator<CashWithdrawalByQrCodeFormRequest>() {
		@Override
		public CashWithdrawalByQrCodeFormRequest createFromParcel(Parcel in) {
			return new CashWithdrawalByQrCodeFormRequest(in);
		}

		@Override
		public CashWithdrawalByQrCodeFormRequest[] newArray(int size) {
			return new CashWithdrawalByQrCodeFormRequest[size];
		}
	};

	private CashWithdrawalByQrCodeFormRequest(Parcel in) {
		super(in);
	}
}
