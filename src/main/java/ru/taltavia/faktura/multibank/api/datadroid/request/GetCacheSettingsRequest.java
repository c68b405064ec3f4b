/*
 * Asks json/getCacheSettings, with no parameters, which image folders have expired, and marks each
 * of them in ImageCache. parse does its work as a side effect: it walks the "expiredImageFolders"
 * array and calls ImageCache.setCacheExpires for each folder name, then returns an empty Bundle.
 * Callers get no data back, only the changed cache state or an exception from ErrorHandler.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.util.image.ImageCache;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The cache settings of the server, asked at the start: the folders of pictures changed since, whose cached copies are dropped.
 */
public class GetCacheSettingsRequest extends Request {

	public static final String URL = "json/getCacheSettings";

	public GetCacheSettingsRequest() {
		super(URL, NetworkConnection.Method.POST);

	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		JSONArray folders = object == null ? null : object.optJSONArray("expiredImageFolders");
		// The null check sits in the loop condition, so a missing answer or array just skips the
		// loop; folder names are passed in array order, duplicates included.
		for (int i = 0; folders != null && i < folders.length(); i++) {
			ImageCache.setCacheExpires(folders.optString(i));
		}
		return new Bundle();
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
