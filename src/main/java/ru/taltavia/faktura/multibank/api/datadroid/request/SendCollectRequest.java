package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * The data the bank's settings ask the app to collect, each part a JSON array (null: not sent):
 * the phone's contacts, its call log and the installed applications.
 */
public class SendCollectRequest extends Request {
	public static final String URL = "json/sendCollect";

	public SendCollectRequest(String contacts, String calls, String applications) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("contacts", contacts);
		appendParameter("calls", calls);
		appendParameter("applications", applications);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	public static final Parcelable.Creator<SendCollectRequest> CREATOR = new Parcelable.Creator<SendCollectRequest>() {
		@Override
		public SendCollectRequest createFromParcel(Parcel in) {
			return new SendCollectRequest(in);
		}

		@Override
		public SendCollectRequest[] newArray(int size) {
			return new SendCollectRequest[size];
		}
	};

	private SendCollectRequest(Parcel in) {
		super(in);
	}
}
