/*
 * Asks the server, for the selected bank, for a virtual card's details by card id. It returns one
 * value from the answer, the "url" string, under the "url" key. parse lets ErrorHandler throw on
 * an error answer first.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Asks the bank for the details (number, date, code) of a virtual card.
 */
public class ResendingVCardAttributesRequest extends Request {
	public static final String URL = "json/resendingVCardAttributes";

	public ResendingVCardAttributesRequest(String cardId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("cardId", cardId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		// The "url" key is always put. getString gives null both when the answer had no url and
		// when the answer itself was null.
		Bundle bundle = new Bundle();
		// With a url the card details are shown on the page it names; without one they were sent
		// to the client.
		bundle.putString("url", data == null ? null : JsonParser.getNullableString(data, "url"));
		return bundle;
	}

	public static final Parcelable.Creator<ResendingVCardAttributesRequest> CREATOR = new Parcelable.Creator<ResendingVCardAttributesRequest>() {
		@Override
		public ResendingVCardAttributesRequest createFromParcel(Parcel in) {
			return new ResendingVCardAttributesRequest(in);
		}

		@Override
		public ResendingVCardAttributesRequest[] newArray(int size) {
			return new ResendingVCardAttributesRequest[size];
		}
	};

	private ResendingVCardAttributesRequest(Parcel in) {
		super(in);
	}
}
