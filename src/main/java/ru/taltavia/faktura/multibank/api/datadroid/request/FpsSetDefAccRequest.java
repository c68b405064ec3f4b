/*
 * Posts the account id with the selected bank and stores under URL the text that
 * ErrorHandler.getMessage draws from the answer.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Chooses the account that takes transfers through the faster payments system.
 */
public class FpsSetDefAccRequest extends Request {
	public static final String URL = "json/fpsSetDefAcc";

	public FpsSetDefAccRequest(String accountId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("accountId", accountId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// Unlike most requests here, parse does not call processErrors; the caller decides what to
		// do from the returned string alone.
		Bundle bundle = new Bundle();
		// Empty when the account is set; otherwise the bank's message, shown to the client.
		bundle.putString(URL, ErrorHandler.getMessage(output));
		return bundle;
	}

	public static final Parcelable.Creator<FpsSetDefAccRequest> CREATOR = new Parcelable.Creator<FpsSetDefAccRequest>() {
		@Override
		public FpsSetDefAccRequest createFromParcel(Parcel in) {
			return new FpsSetDefAccRequest(in);
		}

		@Override
		public FpsSetDefAccRequest[] newArray(int size) {
			return new FpsSetDefAccRequest[size];
		}
	};

	private FpsSetDefAccRequest(Parcel in) {
		super(in);
	}
}
