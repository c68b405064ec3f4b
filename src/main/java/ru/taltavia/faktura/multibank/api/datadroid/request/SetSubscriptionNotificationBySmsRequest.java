package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Switches the SMS copies of the subscription notifications on or off.
 */
public class SetSubscriptionNotificationBySmsRequest extends Request {
	public static final String URL = "json/setNotificationBySMS";

	public SetSubscriptionNotificationBySmsRequest(boolean notificationBySMS) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("notificationBySMS", notificationBySMS);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The server answers with the state it keeps; without it the sent value stands.
		boolean sent = Boolean.parseBoolean(getParameterValue("notificationBySMS"));
		bundle.putBoolean(URL, data == null ? sent : JsonParser.getBoolean(data, "notificationBySMS", sent));
		return bundle;
	}

	public static final Parcelable.Creator<SetSubscriptionNotificationBySmsRequest> CREATOR = new Parcelable.Creator<SetSubscriptionNotificationBySmsRequest>() {
		@Override
		public SetSubscriptionNotificationBySmsRequest createFromParcel(Parcel in) {
			return new SetSubscriptionNotificationBySmsRequest(in);
		}

		@Override
		public SetSubscriptionNotificationBySmsRequest[] newArray(int size) {
			return new SetSubscriptionNotificationBySmsRequest[size];
		}
	};

	private SetSubscriptionNotificationBySmsRequest(Parcel in) {
		super(in);
	}
}
