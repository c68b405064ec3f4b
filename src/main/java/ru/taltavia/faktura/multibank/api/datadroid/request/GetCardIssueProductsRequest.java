/*
 * Loads the card products the client may order from json/getCardIssueProducts for the selected
 * bank, together with the cities offered for delivery. parse builds CardProduct objects from
 * "products", SelectItem id and name pairs from "cities", and copies the "creditAgreement" string.
 * Products go under the URL key, cities under "saved_bundle_data" (the key GetCityFilialsRequest
 * also uses for its offices), and the agreement under "crragrr". addListener is narrowed to return
 * this type, so construction and listener registration can be chained.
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
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CardProduct;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.listener.RequestListener;

/**
 * The card products the client can order, with the cities where cards are handed out.
 */
public class GetCardIssueProductsRequest extends Request {
	public static final String URL = "json/getCardIssueProducts";

	public GetCardIssueProductsRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public GetCardIssueProductsRequest addListener(RequestListener listener) {
		super.addListener(listener);
		// Returning this, rather than the base result, keeps a chained call typed as this class.
		return this;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		ArrayList<CardProduct> products = new ArrayList<>();
		ArrayList<SelectItem> cities = new ArrayList<>();
		if (data != null) {
			JSONArray productsArray = data.optJSONArray("products");
			if (productsArray != null) {
				for (int i = 0; i < productsArray.length(); i++) {
					JSONObject product = productsArray.optJSONObject(i);
					// optJSONObject gives null for non-object entries, which are skipped, so the
					// products list may be shorter than the array.
					if (product != null) {
						products.add(new CardProduct(product));
					}
				}
			}
			// The cities with offices that hand out cards, for the delivery choice.
			JSONArray citiesArray = data.optJSONArray("cities");
			if (citiesArray != null) {
				for (int i = 0; i < citiesArray.length(); i++) {
					JSONObject city = citiesArray.optJSONObject(i);
					if (city != null) {
						cities.add(new SelectItem(JsonParser.getNullableString(city, "id"),
								JsonParser.getNullableString(city, "name")));
					}
				}
			}
			// Put only when the answer is present, so with a null answer this key is missing,
			// while the two lists are always put, empty in that case.
			bundle.putString("crragrr", JsonParser.getNullableString(data, "creditAgreement"));
		}
		bundle.putParcelableArrayList(URL, products);
		bundle.putParcelableArrayList("saved_bundle_data", cities);
		return bundle;
	}

	public static final Parcelable.Creator<GetCardIssueProductsRequest> CREATOR = new Parcelable.Creator<GetCardIssueProductsRequest>() {
		@Override
		public GetCardIssueProductsRequest createFromParcel(Parcel in) {
			return new GetCardIssueProductsRequest(in);
		}

		@Override
		public GetCardIssueProductsRequest[] newArray(int size) {
			return new GetCardIssueProductsRequest[size];
		}
	};

	private GetCardIssueProductsRequest(Parcel in) {
		super(in);
	}
}
