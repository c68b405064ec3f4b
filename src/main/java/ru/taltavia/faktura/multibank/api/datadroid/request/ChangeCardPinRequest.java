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
 * Sets a new PIN of a card.
 */
public class ChangeCardPinRequest extends Request {
    public static final String URL = "json/changeCardPin";

    public static final Parcelable.Creator<ChangeCardPinRequest> CREATOR = new Parcelable.Creator<ChangeCardPinRequest>() {
        @Override
        public ChangeCardPinRequest createFromParcel(Parcel in) {
            return new ChangeCardPinRequest(in);
        }

        @Override
        public ChangeCardPinRequest[] newArray(int size) {
            return new ChangeCardPinRequest[size];
        }
    };

    public ChangeCardPinRequest(String cardId, String pin) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("cardId", cardId);
        appendParameter("pin", pin);
    }

    private ChangeCardPinRequest(Parcel in) {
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
