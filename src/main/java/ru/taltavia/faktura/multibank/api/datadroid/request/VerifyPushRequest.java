package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Confirms a sign-in on a new device with the code sent in a push; the answer is the sign-in.
 */
public class VerifyPushRequest extends Request {

	public static final String URL = "json/verifyPush";

	public VerifyPushRequest(String verificationCode, String pushToken) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("verificationCode", verificationCode);
		appendParameter(GetPushTokenRequest.REG_ID_FIELD, pushToken);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		return LoginRequest.parseLoginResponse(output);
	}

	public static final Parcelable.Creator<VerifyPushRequest> CREATOR = new Parcelable.Creator<VerifyPushRequest>() {
		@Override
		public VerifyPushRequest createFromParcel(Parcel in) {
			return new VerifyPushRequest(in);
		}

		@Override
		public VerifyPushRequest[] newArray(int size) {
			return new VerifyPushRequest[size];
		}
	};

	private VerifyPushRequest(Parcel in) {
		super(in);
	}
}
