/*
 * Changes the password with a POST of the current and new values. The answer is treated as a
 * sign-in and parsed by LoginRequest.parseLoginResponse, so the caller receives the same bundle a
 * login gives.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Sets a new password (passwords: the current one or null at registration, the new one, its
 * repeat); the answer is a sign-in with it.
 */
public class ChangePasswordRequest extends Request {

	public static final String URL = "json/changePassword";

	/**
	 * Only the first two elements are read, so the array must hold at least two, or an
	 * ArrayIndexOutOfBoundsException is thrown. A null first element sends a null current
	 * password.
	 */
	public ChangePasswordRequest(String[] passwords) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("oldPassword", passwords[0]);
		appendParameter("newPassword", passwords[1]);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		return LoginRequest.parseLoginResponse(output);
	}

	/**
	 * Parcelable CREATOR; restores the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ChangePasswordRequest> CREATOR = new Parcelable.Creator<ChangePasswordRequest>() {
		@Override
		public ChangePasswordRequest createFromParcel(Parcel in) {
			return new ChangePasswordRequest(in);
		}

		@Override
		public ChangePasswordRequest[] newArray(int size) {
			return new ChangePasswordRequest[size];
		}
	};

	private ChangePasswordRequest(Parcel in) {
		super(in);
	}
}
