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
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The bank's offers to the client (free documents from the bank) shown on the banners.
 */
public class GetFirstOffersRequest extends Request {
	public static final String URL = "json/getFirstOffers";
	public static final String BUNDLE_EXTRA_FIRST_OFFERS = "com.ftc.faktura.extra.FirstOffersResponse";

	public GetFirstOffersRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		JSONArray array = data == null ? null : data.optJSONArray("offers");
		int count = array == null ? 0 : array.length();
		ArrayList<FreeDoc> offers = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			FreeDoc offer = FreeDoc.parse(array.optJSONObject(i));
			if (offer != null) {
				offers.add(offer);
			}
		}
		bundle.putParcelableArrayList(BUNDLE_EXTRA_FIRST_OFFERS, offers);
		return bundle;
	}

	public static final Parcelable.Creator<GetFirstOffersRequest> CREATOR = new Parcelable.Creator<GetFirstOffersRequest>() {
		@Override
		public GetFirstOffersRequest createFromParcel(Parcel in) {
			return new GetFirstOffersRequest(in);
		}

		@Override
		public GetFirstOffersRequest[] newArray(int size) {
			return new GetFirstOffersRequest[size];
		}
	};

	private GetFirstOffersRequest(Parcel in) {
		super(in);
	}
}
