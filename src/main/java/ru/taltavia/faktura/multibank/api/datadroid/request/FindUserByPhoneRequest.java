package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Looks for the bank's client with the phone number, for a transfer inside the bank.
 */
public class FindUserByPhoneRequest extends Request {
	public static final String URL = "json/findUserByPhone";

	public FindUserByPhoneRequest(String phoneNumber) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("phoneNumber", phoneNumber);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The name of the bank's client with this phone goes to the recipient field.
		bundle.putString(OverViewRequestListener.DATA, data == null ? null : JsonParser.getNullableString(data, "name"));
		return bundle;
	}

	public static final Parcelable.Creator<FindUserByPhoneRequest> CREATOR = new Parcelable.Creator<FindUserByPhoneRequest>() {
		@Override
		public FindUserByPhoneRequest createFromParcel(Parcel in) {
			return new FindUserByPhoneRequest(in);
		}

		@Override
		public FindUserByPhoneRequest[] newArray(int size) {
			return new FindUserByPhoneRequest[size];
		}
	};

	private FindUserByPhoneRequest(Parcel in) {
		super(in);
	}
}
