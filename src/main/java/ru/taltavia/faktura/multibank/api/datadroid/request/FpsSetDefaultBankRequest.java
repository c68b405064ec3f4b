package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Makes this bank the default one for transfers to the client's phone number by the faster
 * payments system.
 */
public class FpsSetDefaultBankRequest extends Request {
    public static final String URL = "json/fpsSetDefaultBank";

    public static final Parcelable.Creator<FpsSetDefaultBankRequest> CREATOR = new Parcelable.Creator<FpsSetDefaultBankRequest>() {
        @Override
        public FpsSetDefaultBankRequest createFromParcel(Parcel in) {
            return new FpsSetDefaultBankRequest(in);
        }

        @Override
        public FpsSetDefaultBankRequest[] newArray(int size) {
            return new FpsSetDefaultBankRequest[size];
        }
    };

    public FpsSetDefaultBankRequest(String phoneNumber) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("phoneNumber", phoneNumber);
    }

    private FpsSetDefaultBankRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        // The bank's answer (an HTML text) is what the confirmation dialog shows.
        Bundle bundle = new Bundle();
        bundle.putString("confirmHtml", ErrorHandler.getMessage(data));
        return bundle;
    }
}
