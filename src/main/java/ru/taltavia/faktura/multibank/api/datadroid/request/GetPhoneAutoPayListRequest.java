/*
 * Fetches the client's phone auto payments for the selected bank and returns the parsed
 * PhoneAutoPayList in a Bundle. The constructor sends only the bankId current at build time. parse
 * hands the processed answer to PhoneAutoPayList.parse. CREATOR with the private constructor
 * rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.PhoneAutoPayList;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The client's auto payments of phones.
 */
public class GetPhoneAutoPayListRequest extends Request {
	public static final String URL = "json/getPhoneAutoPayList";

	public GetPhoneAutoPayListRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The processed answer may be null, and it goes to PhoneAutoPayList.parse unchanged.
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// URL doubles as the Bundle key, so readers must use this same constant.
		bundle.putParcelable(URL, PhoneAutoPayList.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<GetPhoneAutoPayListRequest> CREATOR = new Parcelable.Creator<GetPhoneAutoPayListRequest>() {
		@Override
		public GetPhoneAutoPayListRequest createFromParcel(Parcel in) {
			return new GetPhoneAutoPayListRequest(in);
		}

		@Override
		public GetPhoneAutoPayListRequest[] newArray(int size) {
			return new GetPhoneAutoPayListRequest[size];
		}
	};

	private GetPhoneAutoPayListRequest(Parcel in) {
		super(in);
	}
}
