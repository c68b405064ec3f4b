/*
 * Looks up the services that bill one address and returns the parsed FoundServiceList in a Bundle.
 * The constructor adds the bankId read from BanksHelper at build time and the four address parts
 * exactly as given. parse hands the processed answer to FoundServiceList.parse. CREATOR with the
 * private constructor rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.FoundServiceList;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The services (housing and utilities) that bill the given address.
 */
public class GetServicesByAddressRequest extends Request {
	public static final String URL = "json/getServicesByAddress";

	public GetServicesByAddressRequest(String city, String street, String house, String flat) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("city", city);
		appendParameter("street", street);
		appendParameter("house", house);
		// city, street, house and flat are appended without checks, so validating them is left to
		// the caller.
		appendParameter("flat", flat);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The processed answer may be null, and it is passed to FoundServiceList.parse as is.
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The endpoint constant is the Bundle key, so readers must look the result up with URL.
		bundle.putParcelable(URL, FoundServiceList.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<GetServicesByAddressRequest> CREATOR = new Parcelable.Creator<GetServicesByAddressRequest>() {
		@Override
		public GetServicesByAddressRequest createFromParcel(Parcel in) {
			return new GetServicesByAddressRequest(in);
		}

		@Override
		public GetServicesByAddressRequest[] newArray(int size) {
			return new GetServicesByAddressRequest[size];
		}
	};

	private GetServicesByAddressRequest(Parcel in) {
		super(in);
	}
}
