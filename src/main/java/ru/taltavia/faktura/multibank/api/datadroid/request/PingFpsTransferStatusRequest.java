/*
 * Asks the server for the state of one transfer by its id and turns the answer into a
 * CompletedOperation. parse first lets ErrorHandler throw on an error answer. It then wraps
 * whatever JSON object ErrorHandler returns in a CompletedOperation under the "op_inf" key.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The state of a transfer through the faster payments system that the bank is still carrying out.
 */
public class PingFpsTransferStatusRequest extends Request {
	public static final String URL = "json/pingFpsTransferStatus";

	public PingFpsTransferStatusRequest(long id) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("id", id);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		// The two false flags and the template name and id go straight into the CompletedOperation
		// constructor. The template values are whatever this request's parameters hold under those
		// names; the constructor here appends only "id".
		Bundle bundle = new Bundle();
		// Answered with code 17 while the transfer is still going; then the screen asks again.
		bundle.putParcelable("op_inf", new CompletedOperation(data, false, false,
				getParameterValue("templateName"), getParameterValue("templateId")));
		return bundle;
	}

	public static final Parcelable.Creator<PingFpsTransferStatusRequest> CREATOR = new Parcelable.Creator<PingFpsTransferStatusRequest>() {
		@Override
		public PingFpsTransferStatusRequest createFromParcel(Parcel in) {
			return new PingFpsTransferStatusRequest(in);
		}

		@Override
		public PingFpsTransferStatusRequest[] newArray(int size) {
			return new PingFpsTransferStatusRequest[size];
		}
	};

	/**
	 * Used only by CREATOR when Android rebuilds the request from a Parcel; the Parcel is handed
	 * to Request as is.
	 */
	private PingFpsTransferStatusRequest(Parcel in) {
		super(in);
	}
}
