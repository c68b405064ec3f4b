/*
 * Posts the selected bank, the product, the preliminary decision id and the request type, and
 * parses the prefilled form into a CreditUserForm stored under URL.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CreditUserForm;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The credit application form for a product, filled with what the bank knows of the client.
 */
public class CreditUserFormRequest extends Request {
	public static final String URL = "json/getCreditUserForm";

	/**
	 * pprId and requestType are boxed and appended as given, without the zero check
	 * CreditProductsVariantsRequest applies to pprId.
	 */
	public CreditUserFormRequest(String productId, Long pprId, Integer requestType) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("productId", productId);
		appendParameter("pprId", pprId);
		// 12 is an application to increase the limit of a card.
		appendParameter("requestType", requestType);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// Unlike ChatRequest, there is no null check here; whatever processErrors returns goes
		// straight to CreditUserForm.parse.
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		bundle.putParcelable(URL, CreditUserForm.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<CreditUserFormRequest> CREATOR = new Parcelable.Creator<CreditUserFormRequest>() {
		@Override
		public CreditUserFormRequest createFromParcel(Parcel in) {
			return new CreditUserFormRequest(in);
		}

		@Override
		public CreditUserFormRequest[] newArray(int size) {
			return new CreditUserFormRequest[size];
		}
	};

	private CreditUserFormRequest(Parcel in) {
		super(in);
	}
}
