package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.VCardIssueForm;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The form for issuing a virtual card in the given bank.
 */
public class VCardIssueFormRequest extends Request {
	public static final String URL = "json/vCardIssueForm";

	public VCardIssueFormRequest(long bankId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", bankId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		bundle.putParcelable(URL, VCardIssueForm.parse(ErrorHandler.processErrors(output)));
		return bundle;
	}

	public static final Parcelable.Creator<VCardIssueFormRequest> CREATOR = new Parcelable.Creator<VCardIssueFormRequest>() {
		@Override
		public VCardIssueFormRequest createFromParcel(Parcel in) {
			return new VCardIssueFormRequest(in);
		}

		@Override
		public VCardIssueFormRequest[] newArray(int size) {
			return new VCardIssueFormRequest[size];
		}
	};

	private VCardIssueFormRequest(Parcel in) {
		super(in);
	}
}
