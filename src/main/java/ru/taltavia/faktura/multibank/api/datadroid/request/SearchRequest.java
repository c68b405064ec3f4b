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
import ru.taltavia.faktura.multibank.model.BankSelectItem;
import ru.taltavia.faktura.multibank.model.CurrencyBankSelectItem;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Search of a value for a form field (budget codes, addresses, countries, banks) by the typed text.
 * The answer is a list of items with an id, a name and a hint (banks also with BIC, correspondent
 * account and logo).
 */
public class SearchRequest extends Request {
	public static final String RESULT = "extra.result";
	public static final String RESULT_STRING = "extra.resultString";

	private static final String CURRENCY_BANK_URL = "json/findCurrencyBank";

	private SearchRequest(String url, String searchText) {
		super(url, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("search", searchText);
	}

	public static SearchRequest findKbk104(String searchText) {
		return new SearchRequest("json/findKbk", searchText);
	}

	public static SearchRequest findOktmo105(String searchText) {
		return new SearchRequest("json/findOktmo", searchText);
	}

	public static SearchRequest getAvailableAddressValues(String city, String searchText) {
		SearchRequest request = new SearchRequest("json/getAvailableAddressValues", searchText);
		request.appendParameter("city", city);
		return request;
	}

	public static SearchRequest getAvailableAddressXMBValues(String city, String street, String house, String searchText) {
		SearchRequest request = new SearchRequest("json/getAvailableAddressXMBValues", searchText);
		request.appendParameter("city", city);
		request.appendParameter("street", street);
		request.appendParameter("house", house);
		return request;
	}

	public static SearchRequest getDpCountryAndCity(String countryCode, String searchText) {
		SearchRequest request = new SearchRequest("json/getDpCountryAndCity", searchText);
		request.appendParameter("countryCode", countryCode);
		return request;
	}

	public static SearchRequest findCurrencyCountry(String searchText) {
		return new SearchRequest("json/findCurrencyCountry", searchText);
	}

	public static SearchRequest findCurrencyBicOrSwift(String searchText) {
		return new SearchRequest("json/findCurrencyBicOrSwift", searchText);
	}

	public static SearchRequest findCurrencyBank(String searchText) {
		return new SearchRequest(CURRENCY_BANK_URL, searchText);
	}

	public static SearchRequest getBanksLikeString(String searchText) {
		return new SearchRequest("json/getBanksLikeString", searchText);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		JSONArray array = data == null ? null : data.optJSONArray("items");
		int count = array == null ? 0 : array.length();
		ArrayList<SelectItem> items = new ArrayList<>(count);
		boolean currencyBanks = CURRENCY_BANK_URL.equals(getUrl());
		for (int i = 0; i < count; i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				// Banks (and budget codes) come with their BIC, correspondent account and logo.
				BankSelectItem item = currencyBanks ? CurrencyBankSelectItem.parse(json) : BankSelectItem.parse(json);
				String hint = JsonParser.getNullableString(json, "hint");
				if (hint != null) {
					item.setHint(hint);
				}
				items.add(item);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(RESULT, items);
		// The text that was searched, so the screen knows which query the list answers.
		bundle.putString(RESULT_STRING, getParameterValue("search"));
		return bundle;
	}

	public static final Parcelable.Creator<SearchRequest> CREATOR = new Parcelable.Creator<SearchRequest>() {
		@Override
		public SearchRequest createFromParcel(Parcel in) {
			return new SearchRequest(in);
		}

		@Override
		public SearchRequest[] newArray(int size) {
			return new SearchRequest[size];
		}
	};

	private SearchRequest(Parcel in) {
		super(in);
	}
}
