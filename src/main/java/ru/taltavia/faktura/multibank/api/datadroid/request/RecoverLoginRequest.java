/*
 * Asks the server to recover the user's login and sends no parameters of its own. parse returns
 * the login string from the reply, stored under the URL constant as the Bundle key.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class RecoverLoginRequest extends Request {

    public static final String URL = "json/recoverLogin";

    public RecoverLoginRequest() {
        super(URL, NetworkConnection.Method.POST);

    }

    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        JSONObject response = ErrorHandler.processErrors(output);
        Bundle data = new Bundle();
        // When processErrors returns null, the Bundle stays empty and has no entry under URL.
        if (response != null) {
            // org.json getString throws JSONException if "login" is absent, so a reply without it
            // makes parse fail.
            data.putString(URL, response.getString("login"));
        }
        return data;
    }

    public static final Parcelable.Creator<RecoverLoginRequest> CREATOR = new Parcelable.Creator<RecoverLoginRequest>() {
        @Override
        public RecoverLoginRequest createFromParcel(Parcel in) {
            return new RecoverLoginRequest(in);
        }

        @Override
        public RecoverLoginRequest[] newArray(int size) {
            return new RecoverLoginRequest[size];
        }
    };

    private RecoverLoginRequest(Parcel in){
        super(in);
    }
}
