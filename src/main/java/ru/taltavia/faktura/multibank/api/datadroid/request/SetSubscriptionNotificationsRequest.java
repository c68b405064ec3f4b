package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.SubscriptionNotifications;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Changes the client's subscriptions; the answer is the subscriptions as they are now.
 */
public class SetSubscriptionNotificationsRequest extends Request {
	public static final String URL = "json/setSubscriptionNotifications";
	public static final String DELETE = "DELETE";

	private SetSubscriptionNotificationsRequest(String action, String tag, long subscriptionId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("action", action);
		appendParameter("tag", tag);
		appendParameter("subscriptionId", subscriptionId);
	}

	/**
	 * Removes the subscription of the service marked by tag.
	 */
	public static SetSubscriptionNotificationsRequest delete(String tag, long subscriptionId) {
		return new SetSubscriptionNotificationsRequest(DELETE, tag, subscriptionId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		bundle.putParcelable(URL, SubscriptionNotifications.parse(ErrorHandler.processErrors(output)));
		return bundle;
	}

	public static final Parcelable.Creator<SetSubscriptionNotificationsRequest> CREATOR = new Parcelable.Creator<SetSubscriptionNotificationsRequest>() {
		@Override
		public SetSubscriptionNotificationsRequest createFromParcel(Parcel in) {
			return new SetSubscriptionNotificationsRequest(in);
		}

		@Override
		public SetSubscriptionNotificationsRequest[] newArray(int size) {
			return new SetSubscriptionNotificationsRequest[size];
		}
	};

	private SetSubscriptionNotificationsRequest(Parcel in) {
		super(in);
	}
}
