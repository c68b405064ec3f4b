/*
 * A POST whose parameters are all set in the constructor: the session's instance id, the message
 * and user ids, and the device's last known location when one exists. The answer is only checked
 * for errors, and parse always returns an empty bundle. CREATOR rebuilds the request through the
 * private Parcel constructor, which hands the parcel straight to Request.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Tells the server that a push message reached the device.
 */
public class AcceptedPushMessageRequest extends Request {

	public static final String URL = "json/ackPushMessage";

	public AcceptedPushMessageRequest(String messageId, String userId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("instanceId", Session.getInstanceId());
		appendParameter("messageId", messageId);
		appendParameter("userId", userId);
		Location location = FakturaApp.getLastKnownLocation();
		// Without a known location, latitude, longitude and accuracy are left out entirely rather
		// than sent empty.
		if (location != null) {
			appendParameter("latitude", location.getLatitude());
			appendParameter("longitude", location.getLongitude());
			appendParameter("accuracy", location.getAccuracy());
		}
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The data that processErrors returns is discarded, and only its error handling matters
		// here.
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	public static final Parcelable.Creator<AcceptedPushMessageRequest> CREATOR = new Parcelable.Creator<AcceptedPushMessageRequest>() {
		@Override
		public AcceptedPushMessageRequest createFromParcel(Parcel in) {
			return new AcceptedPushMessageRequest(in);
		}

		@Override
		public AcceptedPushMessageRequest[] newArray(int size) {
			return new AcceptedPushMessageRequest[size];
		}
	};

	/**
	 * Only CREATOR calls this constructor.
	 */
	private AcceptedPushMessageRequest(Parcel in) {
		super(in);
	}
}
