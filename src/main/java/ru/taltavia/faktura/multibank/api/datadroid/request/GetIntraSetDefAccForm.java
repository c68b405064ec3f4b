/*
 * Fetches the form for choosing the default account for transfers by phone inside the bank, and
 * turns the answer into a Bundle of strings. The constructor sends only the bankId read from
 * BanksHelper when the request is built. parse copies accountList and defAccount out of the
 * processed answer. CREATOR with the private constructor rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The accounts that may take transfers by phone inside the bank, and the one chosen for them.
 */
public class GetIntraSetDefAccForm extends Request {
	public static final String URL = "json/intraSetDefAccForm";

	public GetIntraSetDefAccForm() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// A null answer leaves the Bundle empty, so both keys may be missing.
		if (data != null) {
			JSONArray accounts = data.optJSONArray("accountList");
			if (accounts != null) {
				ArrayList<String> accountList = new ArrayList<>(accounts.length());
				for (int i = 0; i < accounts.length(); i++) {
					// optString never throws here, so the list has one entry per array element, in
					// the array's order.
					accountList.add(accounts.optString(i));
				}
				bundle.putStringArrayList("accountList", accountList);
			}
			// Unlike the account list, defAccount is stored whenever the answer exists, even when
			// accountList is missing.
			bundle.putString("defAccount", JsonParser.getNullableString(data, "defAccount"));
		}
		return bundle;
	}

	public static final Parcelable.Creator<GetIntraSetDefAccForm> CREATOR = new Parcelable.Creator<GetIntraSetDefAccForm>() {
		@Override
		public GetIntraSetDefAccForm createFromParcel(Parcel in) {
			return new GetIntraSetDefAccForm(in);
		}

		@Override
		public GetIntraSetDefAccForm[] newArray(int size) {
			return new GetIntraSetDefAccForm[size];
		}
	};

	private GetIntraSetDefAccForm(Parcel in) {
		super(in);
	}
}
