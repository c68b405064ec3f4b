/*
 * Loads the loyalty categories for one loyalty programme and card, and returns the parsed
 * LoyaltyCategories in a Bundle. The constructor adds the bankId current at build time, loyaltyId
 * as a long and cardId as given. parse hands the processed answer to LoyaltyCategories.parse.
 * CREATOR with the private constructor rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.LoyaltyCategories;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The categories of the loyalty programme of a card.
 */
public class GetLoyaltyCategoriesRequest extends Request {
	public static final String URL = "json/getLoyaltyCategories";

	public GetLoyaltyCategoriesRequest(long loyaltyId, String cardId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("loyaltyId", loyaltyId);
		appendParameter("cardId", cardId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The processed answer may be null, and it is passed to LoyaltyCategories.parse unchanged.
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The endpoint string also serves as the Bundle key, so changing URL changes what readers
		// must look up.
		bundle.putParcelable(URL, LoyaltyCategories.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<GetLoyaltyCategoriesRequest> CREATOR = new Parcelable.Creator<GetLoyaltyCategoriesRequest>() {
		@Override
		public GetLoyaltyCategoriesRequest createFromParcel(Parcel in) {
			return new GetLoyaltyCategoriesRequest(in);
		}

		@Override
		public GetLoyaltyCategoriesRequest[] newArray(int size) {
			return new GetLoyaltyCategoriesRequest[size];
		}
	};

	private GetLoyaltyCategoriesRequest(Parcel in) {
		super(in);
	}
}
