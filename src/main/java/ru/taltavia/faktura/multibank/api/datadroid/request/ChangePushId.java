/*
 * Reports the device's current push token to the server for this device's instance id. The
 * constructor registers the preprocess action, and preprocess fetches the token and adds it as a
 * parameter before the request goes out. parse stores that same token locally once the answer has
 * passed error handling. The order preprocess, send, parse therefore decides which token gets
 * saved.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Tells the server the device's current push token (got just before sending), for this device's
 * instance.
 */
public class ChangePushId extends Request {

	public static final String URL = "json/changePushId";

	public ChangePushId() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("instanceId", Session.getInstanceId());
		addActions(ACTION_PREPROCESS);
	}

	@Override
	public Bundle preprocess() throws ConnectionException {
		// When FakturaApp.isAppGallery is set, FcmRegisterHelper.register is never called and the
		// token is sent as null.
		appendParameter(GetPushTokenRequest.REG_ID_FIELD, FakturaApp.isAppGallery ? null : FcmRegisterHelper.register());
		addActions(0);
		return null;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// processErrors runs first, so the token is stored only if it returns without throwing.
		ErrorHandler.processErrors(output);
		// The stored value is read back from the request's own parameters, so it matches what was
		// sent.
		FcmRegisterHelper.storeRegistrationId(getParameterValue(GetPushTokenRequest.REG_ID_FIELD));
		return new Bundle();
	}

	/**
	 * Parcelable CREATOR; restores the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ChangePushId> CREATOR = new Parcelable.Creator<ChangePushId>() {
		@Override
		public ChangePushId createFromParcel(Parcel in) {
			return new ChangePushId(in);
		}

		@Override
		public ChangePushId[] newArray(int size) {
			return new ChangePushId[size];
		}
	};

	private ChangePushId(Parcel in) {
		super(in);
	}
}
