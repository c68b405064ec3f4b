/*
 * Sends a payment form with the chosen payee bank and handles the intermediate step through
 * verifyError, the hook of ErrorHandler.VerifyErrorListener. The template id and PFM category go
 * to PayRequest; the rest of the body is built here.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.FpsTransfer;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Transfer by phone through the faster payments system to the chosen payee bank. The server first
 * answers with code 6 (the payee's name and the commission); the second send makes the transfer.
 */
public class FpsTransferRequest extends PayRequest implements ErrorHandler.VerifyErrorListener {
	public static final String URL = "json/fpsTransfer";

	public FpsTransferRequest(long bankId, FormLayout formLayout, String templateId, String pfmCategory,
							  String payeeBankId) {
		super(URL, NetworkConnection.Method.POST, templateId, pfmCategory);
		// Each form field is appended under its request key in the layout's order, followed by
		// payeeBankId and bankId. For example, fields "phone" and "sum" give phone, sum,
		// payeeBankId, bankId.
		for (FieldToServer field : formLayout.getFields()) {
			appendParameter(field.getReqKey(), field.getValue());
		}
		appendParameter("payeeBankId", payeeBankId);
		appendParameter("bankId", bankId);
	}

	@Override
	public Bundle verifyError(int code, JSONObject data) {
		Bundle bundle = null;
		// Only this code yields a bundle, which holds the parsed FpsTransfer under URL; for any
		// other code null is returned.
		if (code == ErrorHandler.SERVICE_FORM_HAS_BEEN_CHANGED) {
			bundle = new Bundle();
			bundle.putParcelable(URL, FpsTransfer.parse(data));
		}
		return bundle;
	}

	public static final Parcelable.Creator<FpsTransferRequest> CREATOR = new Parcelable.Creator<FpsTransferRequest>() {
		@Override
		public FpsTransferRequest createFromParcel(Parcel in) {
			return new FpsTransferRequest(in);
		}

		@Override
		public FpsTransferRequest[] newArray(int size) {
			return new FpsTransferRequest[size];
		}
	};

	private FpsTransferRequest(Parcel in) {
		super(in);
	}
}
