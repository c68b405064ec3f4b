/*
 * Loads the charges due on the client's subscriptions in the selected bank. The answer goes
 * through ErrorHandler.processErrors, and SubscriptionCharges.parseSubscriptionChargesList turns
 * it into a list. That list is stored under the "chargesList" key, not under URL.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.SubscriptionCharges;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The charges (bills) due by the client's subscriptions.
 */
public class ChargesRequest extends Request {

	public static final String URL = "json/getSubscriptionCharges";

	public ChargesRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// the charges are the answer's "object" array, read from the whole answer
		JSONObject response = ErrorHandler.processErrors(output, this, false);
		Bundle data = new Bundle();
		data.putParcelableArrayList("chargesList", SubscriptionCharges.parseSubscriptionChargesList(response));
		return data;
	}

	/**
	 * Parcelable CREATOR; rebuilds the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ChargesRequest> CREATOR = new Parcelable.Creator<ChargesRequest>() {
		@Override
		public ChargesRequest createFromParcel(Parcel in) {
			return new ChargesRequest(in);
		}

		@Override
		public ChargesRequest[] newArray(int size) {
			return new ChargesRequest[size];
		}
	};

	private ChargesRequest(Parcel in) {
		super(in);
	}
}
