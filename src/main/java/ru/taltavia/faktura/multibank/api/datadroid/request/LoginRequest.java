/*
 * Builds sign-in POSTs to "json/login". The private constructor adds the device and location
 * parameters from LoginParametersHelper, and the factories then add the credentials. After a
 * successful parse, the login that was sent is kept in preferences under LOGIN_PREF.
 * loginAndChangePassword reads it back, so a sign-in must have been parsed before a password
 * change can name its login. The static parse helpers work on any sign-in answer, not only on one
 * produced by this request.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import ru.taltavia.faktura.multibank.api.datadroid.LoginParametersHelper;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Sign-in by login and password (also with a new password in place of a temporary one). The answer
 * carries the session, the client and their banks.
 */
public class LoginRequest extends Request {

	public static final String URL = "json/login";
	public static final String RESULT = "saved_bundle_data";
	/**
	 * Preference key shared by parse, which writes the last successful login, and
	 * loginAndChangePassword, which reads it.
	 */
	private static final String LOGIN_PREF = "fragment_login";

	public static LoginRequest login(String login, String password) {
		LoginRequest request = new LoginRequest();
		request.appendParameter("login", login);
		request.appendParameter("password", password);
		return request;
	}

	/**
	 * Signs in with the temporary password (passwords[0]) of the login entered before, setting the
	 * new one (passwords[1]).
	 */
	public static LoginRequest loginAndChangePassword(String[] passwords) {
		// If no login was saved yet, getString returns null and the request goes out with a null
		// login.
		LoginRequest request = login(FakturaApp.getPrefs().getString(LOGIN_PREF, null), passwords[0]);
		request.appendParameter("newPassword", passwords[1]);
		return request;
	}

	private LoginRequest() {
		super(URL, NetworkConnection.Method.POST);
		// The common parameters go in first, then the location ones; the factories append login,
		// password and newPassword after both.
		for (Map.Entry<String, String> entry : LoginParametersHelper.getParameters().entrySet()) {
			appendParameter(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, String> entry : LoginParametersHelper.getLocationParameters().entrySet()) {
			appendParameter(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The login is saved only after the answer parsed without an exception, so a failed
		// sign-in leaves the previously saved login in place.
		Bundle data = parseLoginResponse(output);
		FakturaApp.getPrefs().edit().putString(LOGIN_PREF, getParameterValue("login")).apply();
		return data;
	}

	/**
	 * Reads a whole sign-in answer: errors become exceptions, a success gives the LoginResponse under
	 * "saved_bundle_data".
	 */
	public static Bundle parseLoginResponse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		// A null result from processErrors that threw nothing is treated as a malformed answer
		// rather than an empty success.
		if (object == null) {
			throw new JSONException("no login response");
		}
		return parseLoginInnerResponse(object);
	}

	/**
	 * Reads the object of a sign-in answer (also the one of code 11/12): the session is taken and the
	 * LoginResponse put under "saved_bundle_data".
	 */
	public static Bundle parseLoginInnerResponse(JSONObject object) {
		// Session.parse runs before the LoginResponse is built, so session state is already set
		// when callers read the result under RESULT.
		Session.parse(object);
		Bundle data = new Bundle();
		data.putParcelable(RESULT, LoginResponse.parse(object));
		return data;
	}

	public static final Parcelable.Creator<LoginRequest> CREATOR = new Parcelable.Creator<LoginRequest>() {
		@Override
		public LoginRequest createFromParcel(Parcel in) {
			return new LoginRequest(in);
		}

		@Override
		public LoginRequest[] newArray(int size) {
			return new LoginRequest[size];
		}
	};

	private LoginRequest(Parcel in) {
		super(in);
	}
}
