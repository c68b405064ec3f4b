package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Finds what the client can pay by a text: templates, services (and matching contacts of the phone book).
 */
public class SearchPaymentsRequest extends Request {

	public static final String URL = "json/searchPayments";

	public SearchPaymentsRequest(String search) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("search", search);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		SearchPaymentsResult result = new SearchPaymentsResult(getParameterValue("search"));
		result.parse(object);
		Bundle data = new Bundle();
		data.putParcelable("com.ftc.faktura.extra.PaymentsResponse", result);
		return data;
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
