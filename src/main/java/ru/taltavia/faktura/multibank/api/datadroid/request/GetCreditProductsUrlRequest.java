/*
 * Asks json/getExternalCreditUserForm for the address of the selected bank's own credit
 * application page. parse checks the answer with ErrorHandler and stores the "url" value as a
 * string under the URL key. The key is always put and holds null when the answer is absent, so
 * callers must handle a null address.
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
 * The page of the credit application form when the bank keeps the form on its site.
 */
public class GetCreditProductsUrlRequest extends Request {
	public static final String URL = "json/getExternalCreditUserForm";

	public GetCreditProductsUrlRequest() {
		super(URL, NetworkConnection.Method.POST);
		// The bank id is read once, at construction, like the other requests built without
		// arguments.
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The address of the bank's own page with the credit application form.
		bundle.putString(URL, data == null ? null : JsonParser.getNullableString(data, "url"));
		return bundle;
	}

	public static final Parcelable.Creator<GetCreditProductsUrlRequest> CREATOR = new Parcelable.Creator<GetCreditProductsUrlRequest>() {
		@Override
		public GetCreditProductsUrlRequest createFromParcel(Parcel in) {
			return new GetCreditProductsUrlRequest(in);
		}

		@Override
		public GetCreditProductsUrlRequest[] newArray(int size) {
			return new GetCreditProductsUrlRequest[size];
		}
	};

	private GetCreditProductsUrlRequest(Parcel in) {
		super(in);
	}
}
