/*
 * Asks the server again for one account and its loan for the selected bank, and returns the parsed
 * Account together with the bank it belongs to. parse throws through ErrorHandler on an error
 * answer and reads the "account" object. It reads the bank id back from its own parameters, so the
 * caller gets the bank captured when the request was built, not the one selected at parse time.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Loads again the account of a card with its loan (after a payment of the loan); the account comes under "json/refreshLoanInfo" and replaces the cached one.
 */
public class RefreshLoanInfoRequest extends Request {

	public static final String URL = "json/refreshLoanInfo";

	public RefreshLoanInfoRequest(long accountId, Long loanId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("accountId", accountId);
		appendParameter("loanId", loanId);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		Bundle data = new Bundle();
		// A null answer, or one without "account", passes null to Account.parse.
		data.putParcelable(URL, Account.parse(object == null ? null : object.optJSONObject("account")));
		// The parameter's text must parse as a long; otherwise Long.parseLong throws
		// NumberFormatException out of parse.
		data.putLong("bankId", Long.parseLong(getParameterValue("bankId")));
		return data;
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
