package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The name (masked) of the holder of a card or account of the bank, for a card-to-card transfer.
 */
public class UserByCardRequest extends Request {

	public static final String URL = "json/getUserByCard";

	public UserByCardRequest(long cardId, long bankId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("cardId", cardId);
		appendParameter("bankId", bankId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		Bundle data = new Bundle();
		data.putString(URL, object == null ? null : JsonParser.getNullableString(object, "name"));
		return data;
	}

	public static final Parcelable.Creator<UserByCardRequest> CREATOR = new Parcelable.Creator<UserByCardRequest>() {
		@Override
		public UserByCardRequest createFromParcel(Parcel in) {
			return new UserByCardRequest(in);
		}

		@Override
		public UserByCardRequest[] newArray(int size) {
			return new UserByCardRequest[size];
		}
	};

	private UserByCardRequest(Parcel in) {
		super(in);
	}
}
