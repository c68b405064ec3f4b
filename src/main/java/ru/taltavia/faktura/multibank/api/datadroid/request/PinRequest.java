/*
 * Covers three PIN operations in one class. Factories build set, verify and delete requests that
 * differ only in URL and parameters, and the private constructor makes them the only entry points.
 * parse checks the reply for errors, clears the fingerprint-saved PIN after a set, and returns the
 * PIN that was sent.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.FingerprintModule;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class PinRequest extends Request {

    public static final String PIN = "pin";

    private static final String SET_PIN_URL = "json/setPin";
    private static final String VERIFY_PIN_URL = "json/verifyPin";
    public static final String DELETE_PIN_URL = "json/deletePin";

    public static Request setPin(String pin) {
        return new PinRequest(SET_PIN_URL, pin);
    }

    public static Request verifyPin(String pin) {
        PinRequest request = new PinRequest(VERIFY_PIN_URL, pin);
        // Verify and delete identify the device by the session instance id; set does not add it.
        request.appendParameter("instanceId", Session.getInstanceId());
        return request;
    }

    public static Request deletePin() {
        // appendParameter skips a null value, so the delete request carries only instanceId.
        PinRequest request = new PinRequest(DELETE_PIN_URL, null);
        request.appendParameter("instanceId", Session.getInstanceId());
        return request;
    }

    private PinRequest(String url, String pin) {
        super(url, NetworkConnection.Method.POST);
        appendParameter(PIN, pin);
    }

    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(output);
        // The operation is told apart by URL because no other field records which factory built
        // the request, and the URL survives parceling. Once a new PIN is set, the PIN saved for
        // fingerprint login is cleared.
        if (getUrl().contains(SET_PIN_URL)) {
            FingerprintModule.clearSavedPin();
        }
        Bundle data = new Bundle();
        data.putString(PIN, getParameterValue(PIN));
        return data;
    }

    public static final Parcelable.Creator<PinRequest> CREATOR = new Parcelable.Creator<PinRequest>() {
        @Override
        public PinRequest createFromParcel(Parcel in) {
            return new PinRequest(in);
        }

        @Override
        public PinRequest[] newArray(int size) {
            return new PinRequest[size];
        }
    };

    private PinRequest(Parcel in) {
        super(in);
    }
}
