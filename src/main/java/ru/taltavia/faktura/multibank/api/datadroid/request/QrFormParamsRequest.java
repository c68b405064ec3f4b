/*
 * Sends the text of a scanned QR code, with the selected bank, and turns the answer into a
 * QrFormParams. parse lets ErrorHandler throw on an error answer. It stores the parsed object
 * under the key URL, so readers look it up by QrFormParamsRequest.URL.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.QrFormParams;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The payment that a scanned QR code stands for: its form type and the services that can take it.
 */
public class QrFormParamsRequest extends Request {
	public static final String URL = "json/qrFormParams";

	public QrFormParamsRequest(String qrCode) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("qrCode", qrCode);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// QrFormParams.parse gets the answer object exactly as ErrorHandler returned it; there is
		// no null check here.
		bundle.putParcelable(URL, QrFormParams.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<QrFormParamsRequest> CREATOR = new Parcelable.Creator<QrFormParamsRequest>() {
		@Override
		public QrFormParamsRequest createFromParcel(Parcel in) {
			return new QrFormParamsRequest(in);
		}

		@Override
		public QrFormParamsRequest[] newArray(int size) {
			return new QrFormParamsRequest[size];
		}
	};

	private QrFormParamsRequest(Parcel in) {
		super(in);
	}
}
