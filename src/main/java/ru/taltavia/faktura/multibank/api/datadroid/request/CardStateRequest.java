/*
 * Locks or unlocks a card through one endpoint; the boolean "lock" parameter decides which. lock
 * sends true and unlock sends false. The private constructor keeps callers on these two factories.
 * Confirmation handling comes from ConfirmHtmlRequest.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Blocks or unblocks a card.
 */
public class CardStateRequest extends ConfirmHtmlRequest {
    public static final String URL = "json/changeCardState";

    /**
     * Parcelable CREATOR; rebuilds the request through the private Parcel constructor.
     */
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
        super(URL);
        appendParameter("cardId", cardId);
        appendParameter("lock", lock);
    }

    private CardStateRequest(Parcel in) {
        super(in);
    }
}
