/*
 * Posts the phone number after the selected bank's id; the confirmation HTML comes back through
 * ConfirmHtmlRequest.parse under "confirmHtml".
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes this bank the default one for transfers to the client's phone number by the faster
 * payments system.
 */
public class FpsSetDefaultBankRequest extends ConfirmHtmlRequest {
    public static final String URL = "json/fpsSetDefaultBank";

    public static final Parcelable.Creator<FpsSetDefaultBankRequest> CREATOR = new Parcelable.Creator<FpsSetDefaultBankRequest>() {
        @Override
        public FpsSetDefaultBankRequest createFromParcel(Parcel in) {
            return new FpsSetDefaultBankRequest(in);
        }

        @Override
        public FpsSetDefaultBankRequest[] newArray(int size) {
            return new FpsSetDefaultBankRequest[size];
        }
    };

    /**
     * No other parameter is sent, so the bank made default is always the one BanksHelper has
     * selected when the request is built.
     */
    public FpsSetDefaultBankRequest(String phoneNumber) {
        super(URL);
        appendParameter("phoneNumber", phoneNumber);
    }

    private FpsSetDefaultBankRequest(Parcel in) {
        super(in);
    }
}
