/*
 * Asks json/getAndroidPayCardTokens for the wallet tokens of one card of the selected bank,
 * sending the card's product id as cardId. parse checks the answer with ErrorHandler and copies
 * every element of the "tokens" array, as a string, into a list stored under the URL key. An
 * absent answer or array yields an empty list, so a caller can treat an empty list as no tokens.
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
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The Google Pay tokens of a card, to show whether it is added to the wallet.
 */
public class GetAndroidPayCardTokensRequest extends Request {
	public static final String URL = "json/getAndroidPayCardTokens";

	public GetAndroidPayCardTokensRequest(Card card) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		// card must not be null, because its product id is read here, at construction.
		appendParameter("cardId", card.getProductId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		JSONArray array = data == null ? null : data.optJSONArray("tokens");
		ArrayList<String> tokens = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optString turns every element into text, so no element is skipped and the list
				// is always as long as the array.
				tokens.add(array.optString(i));
			}
		}
		bundle.putStringArrayList(URL, tokens);
		return bundle;
	}

	public static final Parcelable.Creator<GetAndroidPayCardTokensRequest> CREATOR = new Parcelable.Creator<GetAndroidPayCardTokensRequest>() {
		@Override
		public GetAndroidPayCardTokensRequest createFromParcel(Parcel in) {
			return new GetAndroidPayCardTokensRequest(in);
		}

		@Override
		public GetAndroidPayCardTokensRequest[] newArray(int size) {
			return new GetAndroidPayCardTokensRequest[size];
		}
	};

	private GetAndroidPayCardTokensRequest(Parcel in) {
		super(in);
	}
}
