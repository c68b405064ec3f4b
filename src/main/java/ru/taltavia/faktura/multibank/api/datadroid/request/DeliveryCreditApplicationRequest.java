package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Takes the credit of an approved application: at the office, or delivered to the address on the
 * day given.
 */
public class DeliveryCreditApplicationRequest extends Request {
	public static final String URL = "json/deliveryCreditApplication";

	public DeliveryCreditApplicationRequest(String applicationId, boolean delivery, String address, String date) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("id", applicationId);
		appendParameter("delivery", delivery);
		appendParameter("address", address);
		appendParameter("date", date);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		bundle.putString("confirmHtml", ErrorHandler.getMessage(output));
		return bundle;
	}

	public static final Parcelable.Creator<DeliveryCreditApplicationRequest> CREATOR = new Parcelable.Creator<DeliveryCreditApplicationRequest>() {
		@Override
		public DeliveryCreditApplicationRequest createFromParcel(Parcel in) {
			return new DeliveryCreditApplicationRequest(in);
		}

		@Override
		public DeliveryCreditApplicationRequest[] newArray(int size) {
			return new DeliveryCreditApplicationRequest[size];
		}
	};

	private DeliveryCreditApplicationRequest(Parcel in) {
		super(in);
	}
}
