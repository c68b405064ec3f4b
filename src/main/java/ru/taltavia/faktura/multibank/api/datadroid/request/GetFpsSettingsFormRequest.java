/*
 * Fetches the faster payments settings for the selected bank and flattens the answer into a Bundle
 * of plain strings. The request carries only the bankId read from BanksHelper at construction.
 * parse unpacks listAcc, accDefault and phoneNumber. CREATOR with the private constructor rebuilds
 * the request from a Parcel.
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
 * The faster payments settings: the accounts that may take transfers, the default one and the client's phone.
 */
public class GetFpsSettingsFormRequest extends Request {
	public static final String URL = "json/getFpsSettingsForm";

	public GetFpsSettingsFormRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// A null answer gives an empty Bundle, so readers must cope with every key being absent.
		if (data != null) {
			JSONArray accounts = data.optJSONArray("listAcc");
			if (accounts != null) {
				ArrayList<String> listAcc = new ArrayList<>(accounts.length());
				for (int i = 0; i < accounts.length(); i++) {
					// optString converts each element to text without throwing, so the list has
					// exactly accounts.length() entries in the array's order.
					listAcc.add(accounts.optString(i));
				}
				bundle.putStringArrayList("listAcc", listAcc);
				// accDefault is stored only when listAcc is present, so an answer without an
				// account list carries no default account either.
				bundle.putString("accDefault", JsonParser.getNullableString(data, "accDefault"));
			}
			// phoneNumber is read whenever the answer exists, whether or not the account list was
			// there.
			bundle.putString("phoneNumber", JsonParser.getNullableString(data, "phoneNumber"));
		}
		return bundle;
	}

	public static final Parcelable.Creator<GetFpsSettingsFormRequest> CREATOR = new Parcelable.Creator<GetFpsSettingsFormRequest>() {
		@Override
		public GetFpsSettingsFormRequest createFromParcel(Parcel in) {
			return new GetFpsSettingsFormRequest(in);
		}

		@Override
		public GetFpsSettingsFormRequest[] newArray(int size) {
			return new GetFpsSettingsFormRequest[size];
		}
	};

	private GetFpsSettingsFormRequest(Parcel in) {
		super(in);
	}
}
