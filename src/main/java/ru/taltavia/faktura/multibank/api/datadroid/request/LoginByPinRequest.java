/*
 * Builds the POST that logs in with a PIN. The constructor collects the saved login, the PIN, the
 * session instance id, the time-zone offset, screen metrics and, when known, the last device
 * location, then adds shared app info. parse reuses the regular login response parser and adds
 * back the PIN taken from this request's own parameters, so the caller gets both together.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.LoginParametersHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class LoginByPinRequest extends Request {

    private static final String LOGIN = "login";
    private static final String PIN = "pin";
    private static final String INSTANCE_ID = "instanceId";
    public static final String URL = "json/loginByPin";

    public static final String TIME_ZONE = "timeZone";
    public static final String COLOR_DEPTH = "colorDepth";
    public static final String SCREEN_HEIGHT = "screenHeight";
    public static final String SCREEN_WIDTH = "screenWidth";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ACCURACY = "accuracy";

    public LoginByPinRequest(String pin) {
        super(URL, NetworkConnection.Method.POST);
        // The login comes from preferences. When nothing is stored, the default null is dropped by
        // appendParameter, so the request then carries no login at all.
        appendParameter(LOGIN, FakturaApp.getPrefs().getString("fragment_login", null));
        appendParameter(PIN, pin);
        appendParameter(INSTANCE_ID, Session.getInstanceId());
        appendParameter(TIME_ZONE, TimeUtils.getDifferenceTimeZoneWithUtc());
        appendParameter(COLOR_DEPTH, Metrics.getColorDepth());
        appendParameter(SCREEN_HEIGHT, Metrics.getDisplayHeight());
        appendParameter(SCREEN_WIDTH, Metrics.getDisplayWidth());

        // Location is optional: with no last known fix, all three location fields are left out
        // rather than sent empty.
        Location location = FakturaApp.getLastKnownLocation();
        if (location != null) {
            appendParameter(LATITUDE, location.getLatitude());
            appendParameter(LONGITUDE, location.getLongitude());
            appendParameter(ACCURACY, location.getAccuracy());
        }

        // Runs last so the helper works on the parameters already set here.
        LoginParametersHelper.addVariableAppInfo(this);
    }

    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        Bundle data = LoginRequest.parseLoginResponse(output);
        // The PIN is read back from the request, not the response, so it is still available after
        // the request is restored from a Parcel.
        data.putString(PIN, getParameterValue(PIN));
        return data;
    }

    public static final Parcelable.Creator<LoginByPinRequest> CREATOR = new Parcelable.Creator<LoginByPinRequest>() {
        @Override
        public LoginByPinRequest createFromParcel(Parcel in) {
            return new LoginByPinRequest(in);
        }

        @Override
        public LoginByPinRequest[] newArray(int size) {
            return new LoginByPinRequest[size];
        }
    };

    /**
     * Restores only the base state, because the class adds no fields of its own to the parcel.
     */
    private LoginByPinRequest(Parcel in) {
        super(in);
    }
}
