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
import ru.taltavia.faktura.multibank.model.Banner;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The bank's banners (promotions) for the client.
 */
public class BannerListRequest extends Request {
	public static final String URL = "json/bannerList";

	public BannerListRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		JSONArray array = data == null ? null : data.optJSONArray("banners");
		int count = array == null ? 0 : array.length();
		ArrayList<Banner> banners = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			Banner banner = Banner.parse(array.optJSONObject(i));
			if (banner != null) {
				banners.add(banner);
			}
		}
		bundle.putParcelableArrayList(URL, banners);
		return bundle;
	}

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
