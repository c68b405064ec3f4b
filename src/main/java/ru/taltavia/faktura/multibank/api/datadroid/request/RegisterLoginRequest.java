/*
 * Sends the chosen login during registration, feeds the answer to Session and hands the login back
 * to the caller. The order matters: ErrorHandler throws first on an error answer, so Session.parse
 * only sees an answer that passed the error check.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Sets the login of the client being registered.
 */
public class RegisterLoginRequest extends Request {

	public static final String URL = "json/registerLogin";

	public RegisterLoginRequest(String login) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("login", login);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Session.parse(ErrorHandler.processErrors(output));
		Bundle data = new Bundle();
		// The value is the login this request sent, read from its parameters, not anything from
		// the answer.
		data.putString("login", getParameterValue("login"));
		return data;
	}

	public static final Parcelable.Creator<RegisterLoginRequest> CREATOR = new Parcelable.Creator<RegisterLoginRequest>() {
		@Override
		public RegisterLoginRequest createFromParcel(Parcel in) {
			return new RegisterLoginRequest(in);
		}

		@Override
		public RegisterLoginRequest[] newArray(int size) {
			return new RegisterLoginRequest[size];
		}
	};

	private RegisterLoginRequest(Parcel in) {
		super(in);
	}
}
