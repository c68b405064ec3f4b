/*
 * Posts the phone number with the selected bank and returns, under OverViewRequestListener.DATA,
 * only the "name" field of the answer, read with JsonParser.getNullableString. Nothing else of the
 * answer is kept.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Finds the bank client by a phone number for a transfer; the answer is the name shown (under OverViewRequestListener.DATA).
 */
public class FindUserByPhoneRequest extends Request {

	public static final String URL = "json/findUserByPhone";

	public FindUserByPhoneRequest(String phone) {
		super(URL, NetworkConnection.Method.POST);
		// The phone number is sent as given; no formatting is done here.
		appendParameter("phoneNumber", phone);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		Bundle data = new Bundle();
		// A null data object from the error check puts a null name in the bundle rather than
		// failing, so a caller reading DATA has to handle null.
		data.putString(OverViewRequestListener.DATA, object == null ? null : JsonParser.getNullableString(object, "name"));
		return data;
	}

	public static final Parcelable.Creator<FindUserByPhoneRequest> CREATOR = new Parcelable.Creator<FindUserByPhoneRequest>() {
		@Override
		public FindUserByPhoneRequest createFromParcel(Parcel in) {
			return new FindUserByPhoneRequest(in);
		}

		@Override
		public FindUserByPhoneRequest[] newArray(int size) {
			return new FindUserByPhoneRequest[size];
		}
	};

	private FindUserByPhoneRequest(Parcel in) {
		super(in);
	}
}
