/*
 * Sends a card reissue application with the client's reason. ConfirmHtmlRequest supplies the URL
 * handling and the confirmation answer. This class adds only the card id and the reason, and it
 * appends no bank id.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An application to reissue a card, with the reason the client gives.
 */
public class CardReissueRequest extends ConfirmHtmlRequest {
    public static final String URL = "json/reissueCard";

    /**
     * Parcelable CREATOR; restores the request through the private Parcel constructor.
     */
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
        super(URL);
        appendParameter("cardId", cardId);
        appendParameter("reason", reason);
    }

    private CardReissueRequest(Parcel in) {
        super(in);
    }
}
