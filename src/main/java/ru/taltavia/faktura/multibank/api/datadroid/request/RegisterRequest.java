/*
 * Sends a registration as request parameters: the fast-registration flag, the card tail, every
 * field of the filled form and the common login parameters. parse requires a non-null answer and
 * feeds it to Session. It returns the registration type under URL and, only when the answer has
 * "user", a LoginResponse under "saved_bundle_data". Callers tell a finished sign-in from a
 * registration that goes on by whether that second entry is present.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.LoginParametersHelper;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.RegistrationType;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Registration of a client by the data of the registration form (and the last digits of their
 * card). The answer opens a registration session and tells how to go on ("json/register"); with
 * fast registration it is a whole sign-in.
 */
public class RegisterRequest extends Request {

	public static final String URL = "json/register";

	public RegisterRequest(boolean fastRegistration, FormLayout formLayout, String cardPanTail) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("fastRegistration", fastRegistration);
		appendParameter("cardPanTail", cardPanTail);
		// A null form sends no form fields; otherwise each field is sent under its own request key
		// with its current value.
		if (formLayout != null) {
			for (FieldToServer field : formLayout.getFields()) {
				appendParameter(field.getReqKey(), field.getValue());
			}
		}
		// Appended after the form fields, from LoginParametersHelper as it is when the request is
		// built.
		for (java.util.Map.Entry<String, String> entry : LoginParametersHelper.getParameters().entrySet()) {
			appendParameter(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException, DataException {
		JSONObject object = ErrorHandler.processErrors(output);
		// ErrorHandler may return null without throwing; here a null answer becomes a
		// JSONException instead of an empty result.
		if (object == null) {
			throw new JSONException("no registration answer");
		}
		Session.parse(object);
		Bundle data = new Bundle();
		// optJSONObject gives null when "registrationType" is missing, and that null goes to the
		// RegistrationType constructor.
		data.putParcelable(URL, new RegistrationType(object.optJSONObject("registrationType")));
		// has is true even for a JSON null value; LoginResponse.parse then still runs on the whole
		// answer object.
		if (object.has("user")) {
			data.putParcelable("saved_bundle_data", LoginResponse.parse(object));
		}
		return data;
	}

	public static final Parcelable.Creator<RegisterRequest> CREATOR = new Parcelable.Creator<RegisterRequest>() {
		@Override
		public RegisterRequest createFromParcel(Parcel in) {
			return new RegisterRequest(in);
		}

		@Override
		public RegisterRequest[] newArray(int size) {
			return new RegisterRequest[size];
		}
	};

	private RegisterRequest(Parcel in) {
		super(in);
	}
}
