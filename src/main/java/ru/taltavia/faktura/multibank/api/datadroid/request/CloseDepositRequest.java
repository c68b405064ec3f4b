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
 * An application to close a deposit; the money goes to the deposit'\''s return account.
 */
public class CloseDepositRequest extends Request {
    public static final String URL = "json/closeDeposit";

    public static final Parcelable.Creator<CloseDepositRequest> CREATOR = new Parcelable.Creator<CloseDepositRequest>() {
        @Override
        public CloseDepositRequest createFromParcel(Parcel in) {
            return new CloseDepositRequest(in);
        }

        @Override
        public CloseDepositRequest[] newArray(int size) {
            return new CloseDepositRequest[size];
        }
    };

    public CloseDepositRequest(String depositId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("depositId", depositId);
    }

    private CloseDepositRequest(Parcel in) {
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
