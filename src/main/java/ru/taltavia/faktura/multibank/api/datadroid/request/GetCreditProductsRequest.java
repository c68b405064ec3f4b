/*
 * Loads the credit products of the selected bank from json/getCreditProducts, narrowed by pprId
 * and creditType. parse puts the CreditProduct objects from "products" under the URL key, the
 * client's applications from CreditApplication.parseList under APPLICATIONS, and the "agreement"
 * text under "crragrr". All three keys are always put: with no answer the products list is empty,
 * the agreement is null, and the applications value is whatever parseList gives for null.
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
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.model.CreditProduct;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The credit products the client can apply for (one offer when pprId names a preliminary decision).
 */
public class GetCreditProductsRequest extends Request {
	public static final String URL = "json/getCreditProducts";
	/**
	 * Same string as GetCreditApplicationsRequest.URL, so both requests store applications under
	 * one key.
	 */
	public static final String APPLICATIONS = "json/creditApplications";

	public GetCreditProductsRequest(Long pprId, String creditType) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		// pprId is a boxed Long that can be null, and it is passed to appendParameter as is.
		appendParameter("pprId", pprId);
		appendParameter("creditType", creditType);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		JSONArray array = data == null ? null : data.optJSONArray("products");
		int count = array == null ? 0 : array.length();
		ArrayList<CreditProduct> products = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			CreditProduct product = CreditProduct.parse(array.optJSONObject(i));
			// Elements for which CreditProduct.parse gives null are skipped, so the list can be
			// shorter than the array.
			if (product != null) {
				products.add(product);
			}
		}
		bundle.putParcelableArrayList(URL, products);
		// The client's applications: when there are any, the screen lists them instead.
		bundle.putParcelableArrayList(APPLICATIONS, CreditApplication.parseList(data == null ? null : data.optJSONArray("creditApplications")));
		// This is the same "crragrr" key GetCardIssueProductsRequest uses, but here it is filled
		// from the "agreement" field instead of "creditAgreement".
		bundle.putString("crragrr", data == null ? null : JsonParser.getNullableString(data, "agreement"));
		return bundle;
	}

	public static final Parcelable.Creator<GetCreditProductsRequest> CREATOR = new Parcelable.Creator<GetCreditProductsRequest>() {
		@Override
		public GetCreditProductsRequest createFromParcel(Parcel in) {
			return new GetCreditProductsRequest(in);
		}

		@Override
		public GetCreditProductsRequest[] newArray(int size) {
			return new GetCreditProductsRequest[size];
		}
	};

	private GetCreditProductsRequest(Parcel in) {
		super(in);
	}
}
