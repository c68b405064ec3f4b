/*
 * Loads the bank's registration settings, for a new registration or for a login recovery as the
 * constructor's flag says, and returns them parsed. parse runs the answer through ErrorHandler,
 * which throws on an error answer. It stores the RegistrationSettings built from the returned
 * object under "saved_bundle_data".
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.RegistrationSettings;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The bank's registration settings (the ways to register and the form's fields).
 */
public class RegistrationSettingsRequest extends Request {

	public static final String URL = "json/getRegistrationSettings";

	/**
	 * @param recover the settings are asked for a login recovery
	 */
	public RegistrationSettingsRequest(boolean recover) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("recover", recover);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle data = new Bundle();
		// The error check runs first in this expression, so a failing answer never reaches
		// RegistrationSettings.parse; a null answer is passed on as null.
		data.putParcelable("saved_bundle_data", RegistrationSettings.parse(ErrorHandler.processErrors(output)));
		return data;
	}

	public static final Parcelable.Creator<RegistrationSettingsRequest> CREATOR = new Parcelable.Creator<RegistrationSettingsRequest>() {
		@Override
		public RegistrationSettingsRequest createFromParcel(Parcel in) {
			return new RegistrationSettingsRequest(in);
		}

		@Override
		public RegistrationSettingsRequest[] newArray(int size) {
			return new RegistrationSettingsRequest[size];
		}
	};

	private RegistrationSettingsRequest(Parcel in) {
		super(in);
	}
}
