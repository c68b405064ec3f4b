/*
 * Sends a push notification registration id to a caller-supplied URL and stores that id locally
 * once a reply arrives. If no id is known at construction, preprocess gets one from
 * FcmRegisterHelper, or null on AppGallery builds, and appends it. parse ignores the reply body
 * and stores whatever id the request carried.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Запрос на получение токена Push Уведомлений
 */
public class GetPushTokenRequest extends Request {

	public static final String REG_ID_FIELD = "pushId";

	public GetPushTokenRequest(final String tokenUrl, final String registrationId) {
		super(tokenUrl, NetworkConnection.Method.POST);
		// An empty or null id is not sent; action 1 is queued instead.
		if (TextUtils.isEmpty(registrationId)) {
			addActions(1);
		} else {
			appendParameter(REG_ID_FIELD, registrationId);
		}
	}

	@Override
	public Bundle preprocess() throws ConnectionException {
		FakturaApp.crashlytics.log("DROID-10274, GetPushTokenRequest: 30 ");

		// On AppGallery builds the FCM registration is skipped and a null id is appended.
		String pushId = FakturaApp.isAppGallery ? null : FcmRegisterHelper.register();
		appendParameter(REG_ID_FIELD, pushId);
		// After the id has been appended, action 0 is queued and no Bundle is produced.
		addActions(0);
		return null;
	}

	@Override
	public Bundle parse(final String body) throws JSONException, CustomRequestException {
		// The stored value is read back from the request's own parameter, so the reply body plays
		// no part in what is saved.
		FcmRegisterHelper.storeRegistrationId(getParameterValue(REG_ID_FIELD));
		return null;
	}

	protected GetPushTokenRequest(final Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GetPushTokenRequest> CREATOR = new Parcelable.Creator<GetPushTokenRequest>() {
		@Override
		public GetPushTokenRequest createFromParcel(final Parcel in) {return new GetPushTokenRequest(in);}

		@Override
		public GetPushTokenRequest[] newArray(final int size) {return new GetPushTokenRequest[size];}
	};
}
