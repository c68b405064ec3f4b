/*
 * Builds a POST to json/setAlias for the currently selected bank, sending the alias as phoneNumber
 * and the document id as cardId. The reply is checked only for errors.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class SetAliasRequest extends Request {
    public static final String URL = "json/setAlias";
    public static final Parcelable.Creator<SetAliasRequest> CREATOR = new Parcelable.Creator<SetAliasRequest>() {
        @Override
        public SetAliasRequest createFromParcel(Parcel in) {
            return new SetAliasRequest(in);
        }

        @Override
        public SetAliasRequest[] newArray(int size) {
            return new SetAliasRequest[size];
        }
    };

    /**
     * bankId is taken from BanksHelper when the request is built, not when it is sent.
     */
    public SetAliasRequest(String alias, String docId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("phoneNumber", alias);
        appendParameter("cardId", docId);
    }

    private SetAliasRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String string) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(string);
        Bundle bundle = new Bundle();
        return bundle;
    }
}
