package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.util.image.ImageCache;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The server's cache settings, asked for when the app starts.
 */
public class GetCacheSettingsRequest extends Request {
	public static final String URL = "json/getCacheSettings";

	public GetCacheSettingsRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// A new expiry from the server drops the pictures cached before it.
		if (data != null) {
			ImageCache.setCacheExpires(JsonParser.getNullableString(data, "imageCacheExpires"));
		}
		return bundle;
	}

	public static final Parcelable.Creator<GetCacheSettingsRequest> CREATOR = new Parcelable.Creator<GetCacheSettingsRequest>() {
		@Override
		public GetCacheSettingsRequest createFromParcel(Parcel in) {
			return new GetCacheSettingsRequest(in);
		}

		@Override
		public GetCacheSettingsRequest[] newArray(int size) {
			return new GetCacheSettingsRequest[size];
		}
	};

	private GetCacheSettingsRequest(Parcel in) {
		super(in);
	}
}
