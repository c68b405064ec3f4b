/*
 * Fetches the client's subscriptions to service charges for the selected bank and returns the
 * parsed SubscriptionNotifications in a Bundle. The constructor sends only the bankId current at
 * build time. parse hands the processed answer to SubscriptionNotifications.parse. CREATOR with
 * the private constructor rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.SubscriptionNotifications;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The client's subscriptions to the charges of services.
 */
public class GetSubscriptionNotificationsRequest extends Request {
	public static final String URL = "json/getSubscriptionNotifications";

	public GetSubscriptionNotificationsRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The processed answer may be null and reaches SubscriptionNotifications.parse unchanged.
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// URL serves as the Bundle key, so changing the endpoint also changes what readers look
		// up.
		bundle.putParcelable(URL, SubscriptionNotifications.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<GetSubscriptionNotificationsRequest> CREATOR = new Parcelable.Creator<GetSubscriptionNotificationsRequest>() {
		@Override
		public GetSubscriptionNotificationsRequest createFromParcel(Parcel in) {
			return new GetSubscriptionNotificationsRequest(in);
		}

		@Override
		public GetSubscriptionNotificationsRequest[] newArray(int size) {
			return new GetSubscriptionNotificationsRequest[size];
		}
	};

	private GetSubscriptionNotificationsRequest(Parcel in) {
		super(in);
	}
}
