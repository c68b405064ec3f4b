/*
 * Saves one subscription for the selected bank, always with the action "save", identified by its
 * tag, optional id, name and value. parse lets ErrorHandler throw on an error answer and parses
 * the returned object into SubscriptionNotifications, stored under URL. The caller can then
 * replace its whole list with the answer instead of patching one entry.
 */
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
 * Adds a subscription to charges of one kind (no id) or changes one: its name and the document
 * number the charges are looked up by. The answer is the whole list again.
 */
public class SaveSubscriptionRequest extends Request {
    public static final String URL = "json/setSubscriptionNotifications";

    public static final Parcelable.Creator<SaveSubscriptionRequest> CREATOR = new Parcelable.Creator<SaveSubscriptionRequest>() {
        @Override
        public SaveSubscriptionRequest createFromParcel(Parcel in) {
            return new SaveSubscriptionRequest(in);
        }

        @Override
        public SaveSubscriptionRequest[] newArray(int size) {
            return new SaveSubscriptionRequest[size];
        }
    };

    /**
     * The bank id is the one selected when the request is built, not when it is sent.
     */
    public SaveSubscriptionRequest(String tag, Long subscriptionId, String name, String value) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("action", "save");
        appendParameter("tag", tag);
        appendParameter("subscriptionId", subscriptionId);
        appendParameter("name", name);
        appendParameter("value", value);
    }

    private SaveSubscriptionRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // A null answer from ErrorHandler goes to SubscriptionNotifications.parse as is.
        bundle.putParcelable(URL, SubscriptionNotifications.parse(ErrorHandler.processErrors(data)));
        return bundle;
    }
}
