package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The card account with its credit line read again from the bank.
 */
public class RefreshLoanInfoRequest extends Request {
	public static final String URL = "json/refreshLoanInfo";

	public RefreshLoanInfoRequest(long accountId, Long loanId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("accountId", accountId);
		appendParameter("loanId", loanId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		bundle.putParcelable(URL, Account.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<RefreshLoanInfoRequest> CREATOR = new Parcelable.Creator<RefreshLoanInfoRequest>() {
		@Override
		public RefreshLoanInfoRequest createFromParcel(Parcel in) {
			return new RefreshLoanInfoRequest(in);
		}

		@Override
		public RefreshLoanInfoRequest[] newArray(int size) {
			return new RefreshLoanInfoRequest[size];
		}
	};

	private RefreshLoanInfoRequest(Parcel in) {
		super(in);
	}
}
