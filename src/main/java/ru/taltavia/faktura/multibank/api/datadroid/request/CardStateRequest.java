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
 * Blocks or unblocks a card.
 */
public class CardStateRequest extends Request {
    public static final String URL = "json/changeCardState";

    public static final Parcelable.Creator<CardStateRequest> CREATOR = new Parcelable.Creator<CardStateRequest>() {
        @Override
        public CardStateRequest createFromParcel(Parcel in) {
            return new CardStateRequest(in);
        }

        @Override
        public CardStateRequest[] newArray(int size) {
            return new CardStateRequest[size];
        }
    };

    public static CardStateRequest lock(String cardId) {
        return new CardStateRequest(cardId, true);
    }

    public static CardStateRequest unlock(String cardId) {
        return new CardStateRequest(cardId, false);
    }

    private CardStateRequest(String cardId, boolean lock) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("cardId", cardId);
        appendParameter("lock", lock);
    }

    private CardStateRequest(Parcel in) {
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
