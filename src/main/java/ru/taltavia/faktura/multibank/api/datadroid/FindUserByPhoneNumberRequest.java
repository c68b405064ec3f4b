/*
 * Sends a POST lookup of a user by phone number for the bank currently selected in BanksHelper,
 * and turns the server's JSON reply into a parcelable result. CREATOR and the private Parcel
 * constructor let the request itself be rebuilt from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.request.Request;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.UserByPhoneNumberTO;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class FindUserByPhoneNumberRequest extends Request {
	/**
	 * The path also serves as the Bundle key under which parse stores its result, so callers read
	 * the result back with this same constant.
	 */
	public static final String URL = "json/findUserByPhoneNumber";

	public FindUserByPhoneNumberRequest(String phone) {
		super(URL, NetworkConnection.Method.POST);
		// The bank id is read when the request is constructed, so changing the selected bank later
		// does not alter a request that already exists.
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("phoneNumber", phone);
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		// ErrorHandler deals with error replies first; only the JSON object it returns is passed
		// on to UserByPhoneNumberTO.
		final JSONObject json = ErrorHandler.processErrors(response, this, true);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(URL, UserByPhoneNumberTO.parse(json));
		return bundle;
	}

	public static final Parcelable.Creator<FindUserByPhoneNumberRequest>
			CREATOR = new Parcelable.Creator<FindUserByPhoneNumberRequest>() {
		@Override
		public FindUserByPhoneNumberRequest createFromParcel(Parcel source) {
			return new FindUserByPhoneNumberRequest(source);
		}

		@Override
		public FindUserByPhoneNumberRequest[] newArray(int size) {
			return new FindUserByPhoneNumberRequest[size];
		}
	};

	/**
	 * Used only by CREATOR; restoring the request state is left to the superclass Parcel
	 * constructor.
	 */
	private FindUserByPhoneNumberRequest(Parcel parcel) {
		super(parcel);
	}
}
