/*
 * A POST carrying the selected bank's id and the loyalty programme, card and category ids. The
 * answer is parsed into LoyaltyCategories, and the result bundle stores them under the URL string
 * itself. A reader therefore takes them with getParcelable(ActivateLoyaltyCategoryRequest.URL).
 * CREATOR restores the request through the private Parcel constructor.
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
 * Makes a category of the loyalty programme of a card active.
 */
public class ActivateLoyaltyCategoryRequest extends Request {
	public static final String URL = "json/activateLoyaltyCategory";

	public ActivateLoyaltyCategoryRequest(long loyaltyId, String cardId, String categoryId) {
		super(URL, NetworkConnection.Method.POST);
		// The bank id is read once, when the request is built, so choosing another bank before it
		// is sent does not change it.
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("loyaltyId", loyaltyId);
		appendParameter("cardId", cardId);
		appendParameter("categoryId", categoryId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// An exception from processErrors or from LoyaltyCategories.parse leaves parse without
		// returning a bundle.
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The categories as they are after the change.
		bundle.putParcelable(URL, LoyaltyCategories.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<ActivateLoyaltyCategoryRequest> CREATOR = new Parcelable.Creator<ActivateLoyaltyCategoryRequest>() {
		@Override
		public ActivateLoyaltyCategoryRequest createFromParcel(Parcel in) {
			return new ActivateLoyaltyCategoryRequest(in);
		}

		@Override
		public ActivateLoyaltyCategoryRequest[] newArray(int size) {
			return new ActivateLoyaltyCategoryRequest[size];
		}
	};

	/**
	 * Only CREATOR calls this constructor, and the parcel goes straight to Request's constructor.
	 */
	private ActivateLoyaltyCategoryRequest(Parcel in) {
		super(in);
	}
}
