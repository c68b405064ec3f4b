/*
 * Asks the server, for the selected bank, to send a digital card's details again, with the card
 * identified by its id. The app reads nothing from the answer. parse only lets ErrorHandler throw
 * on a failed answer and otherwise returns an empty Bundle, so success is simply parse returning.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Asks the bank to send the details of a digital card to the client again.
 */
public class ResendingDigitalCardAttributesRequest extends Request {
	public static final String URL = "json/resendingDigitalCardAttributes";

	/**
	 * The card id is sent as given; the bank comes from BanksHelper when the request is built.
	 */
	public ResendingDigitalCardAttributesRequest(String cardId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("cardId", cardId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// Its result is discarded; the call is made for the exception it throws on an error
		// answer.
		ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();

		return bundle;
	}

	public static final Parcelable.Creator<ResendingDigitalCardAttributesRequest> CREATOR = new Parcelable.Creator<ResendingDigitalCardAttributesRequest>() {
		@Override
		public ResendingDigitalCardAttributesRequest createFromParcel(Parcel in) {
			return new ResendingDigitalCardAttributesRequest(in);
		}

		@Override
		public ResendingDigitalCardAttributesRequest[] newArray(int size) {
			return new ResendingDigitalCardAttributesRequest[size];
		}
	};

	private ResendingDigitalCardAttributesRequest(Parcel in) {
		super(in);
	}
}
