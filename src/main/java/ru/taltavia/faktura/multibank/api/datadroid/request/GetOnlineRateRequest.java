/*
 * Asks the server for a currency conversion rate for a payment between a payer and a payee
 * account, POSTing to json/getOnlineRate. Currencies, amounts, rate, partner choice, 3-D Secure
 * fields, the selected bank id and a confirmation flag are sent as parameters. The account pair
 * goes to the PayRequest base. parse wraps the OnlineRate built from the reply in a Bundle under
 * "saved_bundle_data".
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.OnlineRate;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class GetOnlineRateRequest extends PayRequest {

	private static final String GET_COURSES_URL = "json/getOnlineRate";

	public GetOnlineRateRequest(final String curFrom, final String curTo,
	                            final Double sumFrom, final Double sumTo, final Double cross,
	                            final Double calculatedAmount, final String payerAccount, final String payeeAccount,
	                            final boolean shouldSelectPartner, final String threeDSCompInd, final String threeDSServerTransID,
	                            final String threeDSThreeDSMethodURL, final Boolean sure) {
		super(GET_COURSES_URL, NetworkConnection.Method.POST, payerAccount, payeeAccount);

		appendParameter("from", curFrom);
		appendParameter("to", curTo);
		// The boxed Double and Boolean arguments may be null; they are passed to appendParameter
		// unchanged.
		appendParameter("sumFrom", sumFrom);
		appendParameter("sumTo", sumTo);
		appendParameter("rate", cross);
		appendParameter("calculatedAmount", calculatedAmount);

		appendParameter("viaPartner", shouldSelectPartner);
		appendParameter("threeDSCompInd", threeDSCompInd);
		appendParameter("threeDSServerTransID", threeDSServerTransID);
		appendParameter("threeDSThreeDSMethodURL", threeDSThreeDSMethodURL);
		// The bank id is read when the request is built, not when it is sent.
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("sure", sure);
	}

	@Override
	public Bundle parse(final String body) throws JSONException, CustomRequestException {

		// This overload also receives the request itself and a true flag, unlike the one-argument
		// form the other requests here use.
		JSONObject jo = ErrorHandler.processErrors(body, this, true);

		Bundle bundle = new Bundle();
		// OnlineRate.parse is called even when jo is null, so its own null handling decides what
		// gets stored.
		bundle.putParcelable("saved_bundle_data", OnlineRate.parse(jo));
		return bundle;
	}

	private GetOnlineRateRequest(Parcel in) {
		// All state lives in the base class, so nothing extra is read here.
		super(in);
	}

	public static final Parcelable.Creator<GetOnlineRateRequest> CREATOR = new Parcelable.Creator<GetOnlineRateRequest>() {
		@Override
		public GetOnlineRateRequest createFromParcel(Parcel in) {
			return new GetOnlineRateRequest(in);
		}

		@Override
		public GetOnlineRateRequest[] newArray(int size) {
			return new GetOnlineRateRequest[size];
		}
	};
}
