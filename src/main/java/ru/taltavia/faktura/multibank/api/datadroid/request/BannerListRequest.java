/*
 * Fetches the selected bank's banners with a POST that carries only the bank id. parse runs the
 * answer through ErrorHandler.processErrors and turns its "banners" array into a list of Banner
 * objects via Banner::parse. The list is stored under URL.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Banner;
import ru.taltavia.faktura.multibank.model.ModelLists;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The banners of the selected bank.
 */
public class BannerListRequest extends Request {

	public static final String URL = "json/bannerList";

	public BannerListRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// When processErrors yields no object, null is handed on to ModelLists.list instead of
		// failing here. A missing "banners" key does the same through optJSONArray.
		JSONObject object = ErrorHandler.processErrors(output);
		Bundle data = new Bundle();
		data.putParcelableArrayList(URL, ModelLists.list(object == null ? null : object.optJSONArray("banners"), Banner::parse));
		return data;
	}

	/**
	 * Parcelable CREATOR; recreates the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<BannerListRequest> CREATOR = new Parcelable.Creator<BannerListRequest>() {
		@Override
		public BannerListRequest createFromParcel(Parcel in) {
			return new BannerListRequest(in);
		}

		@Override
		public BannerListRequest[] newArray(int size) {
			return new BannerListRequest[size];
		}
	};

	private BannerListRequest(Parcel in) {
		super(in);
	}
}
