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
 * Creates a phone auto-payment (no id) or changes one: the phone is topped up with the amount
 * whenever its balance runs low.
 */
public class SavePhoneAutoPayRequest extends Request {
    public static final String URL = "json/savePhoneAutoPay";

    public static final Parcelable.Creator<SavePhoneAutoPayRequest> CREATOR = new Parcelable.Creator<SavePhoneAutoPayRequest>() {
        @Override
        public SavePhoneAutoPayRequest createFromParcel(Parcel in) {
            return new SavePhoneAutoPayRequest(in);
        }

        @Override
        public SavePhoneAutoPayRequest[] newArray(int size) {
            return new SavePhoneAutoPayRequest[size];
        }
    };

    public SavePhoneAutoPayRequest(Long id, String phoneNumber, Double amount) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("id", id);
        appendParameter("phoneNumber", phoneNumber);
        appendParameter("amount", amount);
    }

    private SavePhoneAutoPayRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        bundle.putString("confirmHtml", ErrorHandler.getMessage(data));
        return bundle;
    }
}
