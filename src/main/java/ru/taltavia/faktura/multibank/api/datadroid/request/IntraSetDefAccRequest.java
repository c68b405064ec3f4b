/*
 * Sets the account that takes transfers by phone inside the bank and returns the bank's message as
 * a string in a Bundle. The constructor adds the bankId read from BanksHelper at build time and
 * the accountId as given. CREATOR with the private constructor rebuilds the request from a Parcel.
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
 * Chooses the account (card) that takes transfers by phone inside the bank.
 */
public class IntraSetDefAccRequest extends Request {
	public static final String URL = "json/intraSetDefAcc";

	public IntraSetDefAccRequest(String accountId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("accountId", accountId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// Unlike the other requests here, parse does not call processErrors. The raw output goes
		// straight to ErrorHandler.getMessage, and the result, possibly null, is stored under the
		// URL key.
		Bundle bundle = new Bundle();
		// No message means the account was set; a message from the bank is shown to the client.
		bundle.putString(URL, ErrorHandler.getMessage(output));
		return bundle;
	}

	public static final Parcelable.Creator<IntraSetDefAccRequest> CREATOR = new Parcelable.Creator<IntraSetDefAccRequest>() {
		@Override
		public IntraSetDefAccRequest createFromParcel(Parcel in) {
			return new IntraSetDefAccRequest(in);
		}

		@Override
		public IntraSetDefAccRequest[] newArray(int size) {
			return new IntraSetDefAccRequest[size];
		}
	};

	private IntraSetDefAccRequest(Parcel in) {
		super(in);
	}
}
