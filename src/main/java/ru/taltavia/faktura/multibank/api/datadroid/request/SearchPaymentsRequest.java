package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Search of templates and services (of the chosen city) by the typed text.
 */
public class SearchPaymentsRequest extends Request {
	public static final String URL = "json/searchTemplatesAndServices";
	public static final String BUNDLE_EXTRA_PAYMENTS_RESPONSE = "com.ftc.faktura.extra.PaymentsResponse";

	public SearchPaymentsRequest(String search) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("townId", FakturaApp.getPrefs().getString("chosen_city_id", null));
		appendParameter("search", search);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		SearchPaymentsResult result = new SearchPaymentsResult(getParameterValue("search"));
		result.parse(ErrorHandler.processErrors(output));
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_EXTRA_PAYMENTS_RESPONSE, result);
		return bundle;
	}

	public static final Parcelable.Creator<SearchPaymentsRequest> CREATOR = new Parcelable.Creator<SearchPaymentsRequest>() {
		@Override
		public SearchPaymentsRequest createFromParcel(Parcel in) {
			return new SearchPaymentsRequest(in);
		}

		@Override
		public SearchPaymentsRequest[] newArray(int size) {
			return new SearchPaymentsRequest[size];
		}
	};

	private SearchPaymentsRequest(Parcel in) {
		super(in);
	}
}
