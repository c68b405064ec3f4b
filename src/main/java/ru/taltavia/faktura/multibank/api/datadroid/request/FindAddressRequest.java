/*
 * Serves two searches with one class. The endpoint chosen by the factory (findOrg or findAddress)
 * also decides how parse reads the "items" array: as organisations or as formatted addresses. Both
 * lists go under RESULT, and the searched text goes under RESULT_STRING. Address searches narrow
 * the results by the region, city, street and house sent along with the text.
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
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CreditUserForm;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Search for the credit application form: an organisation (employer) by its name, or an address
 * by its parts and the typed text.
 */
public class FindAddressRequest extends Request {
	public static final String ORG_URL = "json/findOrg";
	public static final String ADDRESS_URL = "json/findAddress";
	public static final String RESULT = "res";
	public static final String RESULT_STRING = "r_s";

	private FindAddressRequest(String url, String search) {
		super(url, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("search", search);
	}

	public static FindAddressRequest findOrg(String search) {
		return new FindAddressRequest(ORG_URL, search);
	}

	/**
	 * Addresses matching the text, inside the parts already chosen.
	 */
	public static FindAddressRequest findAddress(String region, String city, String street, String house, String search) {
		FindAddressRequest request = new FindAddressRequest(ADDRESS_URL, search);
		request.appendParameter("region", region);
		request.appendParameter("city", city);
		request.appendParameter("street", street);
		request.appendParameter("house", house);
		return request;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		JSONArray array = data == null ? null : data.optJSONArray("items");
		// A null data object or a missing array gives a count of 0, so the loops do nothing and an
		// empty list is still stored. The array is dereferenced only when the count is above zero.
		int count = array == null ? 0 : array.length();
		Bundle bundle = new Bundle();
		// The branch rests on the URL set at construction, so no other field is needed to tell the
		// two searches apart, even after the request is rebuilt from a parcel.
		if (ORG_URL.equals(getUrl())) {
			ArrayList<CreditUserForm.OrgInfo> orgs = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				JSONObject item = array.optJSONObject(i);
				// Elements that are not objects are skipped rather than failing the whole parse,
				// so the list can be shorter than the count.
				if (item != null) {
					orgs.add(new CreditUserForm.OrgInfo(item));
				}
			}
			bundle.putParcelableArrayList(RESULT, orgs);
		} else {
			ArrayList<CreditUserForm.FormatAddress> addresses = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					addresses.add(new CreditUserForm.FormatAddress(item));
				}
			}
			bundle.putParcelableArrayList(RESULT, addresses);
		}
		// The text searched, so the screen knows which query the list answers.
		bundle.putString(RESULT_STRING, getParameterValue("search"));
		return bundle;
	}

	public static final Parcelable.Creator<FindAddressRequest> CREATOR = new Parcelable.Creator<FindAddressRequest>() {
		@Override
		public FindAddressRequest createFromParcel(Parcel in) {
			return new FindAddressRequest(in);
		}

		@Override
		public FindAddressRequest[] newArray(int size) {
			return new FindAddressRequest[size];
		}
	};

	private FindAddressRequest(Parcel in) {
		super(in);
	}
}
