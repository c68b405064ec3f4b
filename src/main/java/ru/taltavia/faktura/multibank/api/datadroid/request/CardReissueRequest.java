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
 * An application to reissue a card, with the reason the client gives.
 */
public class CardReissueRequest extends Request {
    public static final String URL = "json/reissueCard";

    public static final Parcelable.Creator<CardReissueRequest> CREATOR = new Parcelable.Creator<CardReissueRequest>() {
        @Override
        public CardReissueRequest createFromParcel(Parcel in) {
            return new CardReissueRequest(in);
        }

        @Override
        public CardReissueRequest[] newArray(int size) {
            return new CardReissueRequest[size];
        }
    };

    public CardReissueRequest(String cardId, String reason) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("cardId", cardId);
        appendParameter("reason", reason);
    }

    private CardReissueRequest(Parcel in) {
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
