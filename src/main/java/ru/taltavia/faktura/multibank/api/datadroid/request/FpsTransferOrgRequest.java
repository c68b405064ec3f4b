/*
 * Builds a POST payment request for a transfer to an organisation, sending optional terminal and
 * organisation names and every field of the filled form layout, with both accounts passed on to
 * PayRequest.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.QrFormParams;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class FpsTransferOrgRequest extends PayRequest implements ErrorHandler.VerifyErrorListener {
	public static final String URL = "json/fpsTransferOrg";

	public FpsTransferOrgRequest(String tscName, String orgName, FormLayout formLayout,
								 String accountFrom, String accountTo) {
		super(URL, NetworkConnection.Method.POST, accountFrom, accountTo);

		if (tscName != null) {
			appendParameter("tscName", tscName);
		}
		if (orgName != null) {
			appendParameter("orgName", orgName);
		}

		// Each field goes out under its own request key, so the form layout decides which extra
		// parameters the server receives.
		for (FieldToServer fieldFromPost : formLayout.getFields()) {
			appendParameter(fieldFromPost.getReqKey(), fieldFromPost.getValue());
		}
	}

	@Override
	public Bundle verifyError(int code, JSONObject data) {
		Bundle extras = null;
		// Only error code 6 yields extras: QrFormParams parsed from the error data and stored
		// under the URL key; any other code returns null.
		switch (code) {
			case 6:
				extras = new Bundle();
				extras.putParcelable(URL, QrFormParams.parse(data));
				break;
		}
		return extras;
	}

	/**
	 *
	 * Parcelable part
	 */

	public static final Parcelable.Creator<FpsTransferOrgRequest> CREATOR = new Parcelable.Creator<FpsTransferOrgRequest>() {
		@Override
		public FpsTransferOrgRequest createFromParcel(Parcel in) {
			return new FpsTransferOrgRequest(in);
		}

		@Override
		public FpsTransferOrgRequest[] newArray(int size) {
			return new FpsTransferOrgRequest[size];
		}
	};

	/**
	 * Everything restored comes from PayRequest; this class keeps no fields.
	 */
	protected FpsTransferOrgRequest(Parcel in) {
		super(in);
	}
}
