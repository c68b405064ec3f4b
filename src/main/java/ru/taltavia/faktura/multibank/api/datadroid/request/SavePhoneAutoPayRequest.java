/*
 * Sends a phone auto-payment with its id, phone number and amount through ConfirmHtmlRequest,
 * which supplies the rest of the request and the parsing of the answer. This class only names the
 * endpoint and adds the three parameters.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates a phone auto-payment (no id) or changes one: the phone is topped up with the amount
 * whenever its balance runs low.
 */
public class SavePhoneAutoPayRequest extends ConfirmHtmlRequest {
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

    /**
     * id and amount are boxed, so null can be passed for them; no bank id is appended in this
     * class.
     */
    public SavePhoneAutoPayRequest(Long id, String phoneNumber, Double amount) {
        super(URL);
        appendParameter("id", id);
        appendParameter("phoneNumber", phoneNumber);
        appendParameter("amount", amount);
    }

    private SavePhoneAutoPayRequest(Parcel in) {
        super(in);
    }
}
