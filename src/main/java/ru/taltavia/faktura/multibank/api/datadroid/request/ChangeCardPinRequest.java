/*
 * Sends a new PIN for a card, named by its id, through ConfirmHtmlRequest. That class handles the
 * URL and the confirmation text. No bank id is appended here.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sets a new PIN of a card.
 */
public class ChangeCardPinRequest extends ConfirmHtmlRequest {
    public static final String URL = "json/changeCardPin";

    /**
     * Parcelable CREATOR; rebuilds the request through the private Parcel constructor.
     */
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
        super(URL);
        appendParameter("cardId", cardId);
        appendParameter("pin", pin);
    }

    private ChangeCardPinRequest(Parcel in) {
        super(in);
    }
}
