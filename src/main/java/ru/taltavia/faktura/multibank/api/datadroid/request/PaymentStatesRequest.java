/*
 * Asks the server for the state history of one PFM operation and whether that operation can be
 * revoked. parse puts canRevoke, revokeInfo and the list of states into the Bundle. When the
 * answer has no object, the Bundle stays empty, so callers must allow for missing keys.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.RevokeInfo;
import ru.taltavia.faktura.multibank.model.State;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The states of a payment, and whether and how it can be revoked.
 */
public class PaymentStatesRequest extends Request {
	public static final String URL = "json/paymentStates";

	public PaymentStatesRequest(PfmOperation operation) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("pfmOperationId", operation.getPfmOperationId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		if (data != null) {
			// The revoke details are parsed even when canRevoke is false; RevokeInfo.parse gets
			// null if the answer has no "revokeInfo".
			bundle.putBoolean("canRevoke", JsonParser.getBoolean(data, "canRevoke"));
			bundle.putParcelable("revokeInfo", RevokeInfo.parse(data.optJSONObject("revokeInfo")));
			// the newest state first, as StateView takes it for the current one
			JSONArray statesJson = data.optJSONArray("states");
			ArrayList<State> states = new ArrayList<>();
			// The loop stops at once when "states" is missing, giving an empty list. Entries that
			// State.parse rejects are dropped, and the server's order is kept.
			for (int i = 0; statesJson != null && i < statesJson.length(); i++) {
				State state = State.parse(statesJson.optJSONObject(i));
				if (state != null) states.add(state);
			}
			bundle.putParcelableArrayList("states", states);
		}
		return bundle;
	}

	public static final Parcelable.Creator<PaymentStatesRequest> CREATOR = new Parcelable.Creator<PaymentStatesRequest>() {
		@Override
		public PaymentStatesRequest createFromParcel(Parcel in) {
			return new PaymentStatesRequest(in);
		}

		@Override
		public PaymentStatesRequest[] newArray(int size) {
			return new PaymentStatesRequest[size];
		}
	};

	private PaymentStatesRequest(Parcel in) {
		super(in);
	}
}
