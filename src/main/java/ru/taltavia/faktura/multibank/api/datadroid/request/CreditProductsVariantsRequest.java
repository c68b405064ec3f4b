/*
 * Posts the selected bank, an optional preliminary decision id, where the request came from and
 * the credit type. The answer is parsed into a CreditVariantsTO stored under URL. A pprId of zero
 * leaves that parameter out entirely.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantsTO;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * What the client can do about credit: the products to apply for, or the applications with the
 * variants of the bank's decision.
 */
public class CreditProductsVariantsRequest extends Request {
	public static final String URL = "json/getCreditProductsVariants";

	public CreditProductsVariantsRequest(long pprId, boolean fromBanner, String creditType) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		// Zero means no preliminary decision.
		if (pprId != 0) {
			appendParameter("pprId", pprId);
		}
		// fromBanner and creditType are always sent, whatever pprId is. For example, (0, true,
		// "CARD") sends bankId, fromBanner and creditType but no pprId.
		appendParameter("fromBanner", fromBanner);
		appendParameter("creditType", creditType);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The bundle key is the endpoint string, so readers fetch the result with URL.
		bundle.putParcelable(URL, CreditVariantsTO.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<CreditProductsVariantsRequest> CREATOR = new Parcelable.Creator<CreditProductsVariantsRequest>() {
		@Override
		public CreditProductsVariantsRequest createFromParcel(Parcel in) {
			return new CreditProductsVariantsRequest(in);
		}

		@Override
		public CreditProductsVariantsRequest[] newArray(int size) {
			return new CreditProductsVariantsRequest[size];
		}
	};

	private CreditProductsVariantsRequest(Parcel in) {
		super(in);
	}
}
