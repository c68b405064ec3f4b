/*
 * Posts the deposit's id to the close endpoint; the bank id comes first from ConfirmHtmlRequest,
 * and the parsed answer is the HTML for the confirmation dialog.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An application to close a deposit; the money goes to the deposit'\''s return account.
 */
public class CloseDepositRequest extends ConfirmHtmlRequest {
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

    /**
     * The deposit id is appended after the bank id, so every request carries bankId and then
     * depositId.
     */
    public CloseDepositRequest(String depositId) {
        super(URL);
        appendParameter("depositId", depositId);
    }

    private CloseDepositRequest(Parcel in) {
        super(in);
    }
}
