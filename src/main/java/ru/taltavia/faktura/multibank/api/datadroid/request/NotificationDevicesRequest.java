/*
 * One class serves three POST endpoints, picked by the factories get, select and delete. Each
 * request sends the selected bank id and the device reference mdseRef, which get leaves null.
 * Whatever the endpoint, parse turns the checked answer into a DevicesList under BUNDLE_DEVICES,
 * so a screen can refresh its list from any of the three calls.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.DevicesList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The client's devices that can receive the bank's push notifications (and the phones for SMS):
 * the list, the choice of the device that gets the codes (no device = SMS), and removing one.
 * Every answer is the list as it is now.
 */
public class NotificationDevicesRequest extends Request {
    public static final String GET_URL = "json/getNotificationDevices";
    public static final String SELECT_URL = "json/selectNotificationDevice";
    public static final String DELETE_URL = "json/deleteNotificationDevice";
    public static final String BUNDLE_DEVICES = "com.ftc.faktura.extra.devices";

    public static final Parcelable.Creator<NotificationDevicesRequest> CREATOR = new Parcelable.Creator<NotificationDevicesRequest>() {
        @Override
        public NotificationDevicesRequest createFromParcel(Parcel in) {
            return new NotificationDevicesRequest(in);
        }

        @Override
        public NotificationDevicesRequest[] newArray(int size) {
            return new NotificationDevicesRequest[size];
        }
    };

    public static NotificationDevicesRequest get() {
        return new NotificationDevicesRequest(GET_URL, null);
    }

    public static NotificationDevicesRequest select(String mdseRef) {
        return new NotificationDevicesRequest(SELECT_URL, mdseRef);
    }

    public static NotificationDevicesRequest delete(String mdseRef) {
        return new NotificationDevicesRequest(DELETE_URL, mdseRef);
    }

    /**
     * The URL alone decides the action; the parameters have the same shape for all three, which is
     * why parse needs no branching.
     */
    private NotificationDevicesRequest(String url, String mdseRef) {
        super(url, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        // For get, mdseRef is null and is appended as such.
        appendParameter("mdseRef", mdseRef);
    }

    private NotificationDevicesRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // Whatever processErrors returns, null included, goes straight to DevicesList.parse.
        bundle.putParcelable(BUNDLE_DEVICES, DevicesList.parse(ErrorHandler.processErrors(data)));
        return bundle;
    }
}
