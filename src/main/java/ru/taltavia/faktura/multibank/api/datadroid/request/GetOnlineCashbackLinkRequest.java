/*
 * Fetches the online cashback link for one card and returns it as a string in a Bundle under
 * linkUrl. The constructor adds the bankId current at build time and the cardId as given. parse
 * reads linkUrl from the processed answer. CREATOR with the private constructor rebuilds the
 * request from a Parcel.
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
 * The page of the online cashback service of a card.
 */
public class GetOnlineCashbackLinkRequest extends Request {
	public static final String URL = "json/getOnlineCashbackLink";

	public GetOnlineCashbackLinkRequest(String cardId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("cardId", cardId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// A null answer stores null under linkUrl rather than omitting the key. Otherwise the
		// value is whatever JsonParser.getNullableString returns for that field.
		bundle.putString("linkUrl", data == null ? null : JsonParser.getNullableString(data, "linkUrl"));
		return bundle;
	}

	public static final Parcelable.Creator<GetOnlineCashbackLinkRequest> CREATOR = new Parcelable.Creator<GetOnlineCashbackLinkRequest>() {
		@Override
		public GetOnlineCashbackLinkRequest createFromParcel(Parcel in) {
			return new GetOnlineCashbackLinkRequest(in);
		}

		@Override
		public GetOnlineCashbackLinkRequest[] newArray(int size) {
			return new GetOnlineCashbackLinkRequest[size];
		}
	};

	private GetOnlineCashbackLinkRequest(Parcel in) {
		super(in);
	}
}
