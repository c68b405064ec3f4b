/*
 * Fetches the address of the personal loyalty cabinet for one card and returns it as a string in a
 * Bundle. The constructor adds the bankId read from BanksHelper at build time and the cardId as
 * given. parse reads the url field from the processed answer. CREATOR with the private constructor
 * rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The personal cabinet of the loyalty programme of a card.
 */
public class GetPersonalLoyaltyCabinetInfoRequest extends Request {
	public static final String URL = "json/getPersonalLoyaltyCabinetInfo";

	public GetPersonalLoyaltyCabinetInfoRequest(String cardId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("cardId", cardId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The answer may be null, in which case null is stored under the key instead of an
		// address.
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The address of the personal cabinet of the card's loyalty programme.
		bundle.putString("saved_bundle_data", data == null ? null : JsonParser.getNullableString(data, "url"));
		// The Bundle uses the same generic saved_bundle_data key as GetLoyaltyInfoRequest and
		// GetPOIDescription, so the value's meaning depends on which request produced it.
		return bundle;
	}

	public static final Parcelable.Creator<GetPersonalLoyaltyCabinetInfoRequest> CREATOR = new Parcelable.Creator<GetPersonalLoyaltyCabinetInfoRequest>() {
		@Override
		public GetPersonalLoyaltyCabinetInfoRequest createFromParcel(Parcel in) {
			return new GetPersonalLoyaltyCabinetInfoRequest(in);
		}

		@Override
		public GetPersonalLoyaltyCabinetInfoRequest[] newArray(int size) {
			return new GetPersonalLoyaltyCabinetInfoRequest[size];
		}
	};

	private GetPersonalLoyaltyCabinetInfoRequest(Parcel in) {
		super(in);
	}
}
