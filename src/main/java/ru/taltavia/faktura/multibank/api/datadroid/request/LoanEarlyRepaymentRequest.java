/*
 * Applies to repay a loan early, either in full or for a given amount. This class only adds the
 * parameters, and ConfirmHtmlRequest receives the URL. CREATOR with the private constructor
 * rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An application to repay a loan early: in full, or the given amount.
 */
public class LoanEarlyRepaymentRequest extends ConfirmHtmlRequest {
    public static final String URL = "json/loanEarlyRepayment";

    public static final Parcelable.Creator<LoanEarlyRepaymentRequest> CREATOR = new Parcelable.Creator<LoanEarlyRepaymentRequest>() {
        @Override
        public LoanEarlyRepaymentRequest createFromParcel(Parcel in) {
            return new LoanEarlyRepaymentRequest(in);
        }

        @Override
        public LoanEarlyRepaymentRequest[] newArray(int size) {
            return new LoanEarlyRepaymentRequest[size];
        }
    };

    public LoanEarlyRepaymentRequest(String loanId, Double amount, boolean full) {
        super(URL);
        appendParameter("loanId", loanId);
        appendParameter("full", full);
        // A full repayment takes the whole debt, so no amount goes with it.
        if (!full) {
            // With full false, amount is appended as given and may be null. With full true it is
            // dropped even when non-null, so a call with the values 5000.0 and true sends only
            // loanId and full.
            appendParameter("amount", amount);
        }
    }

    private LoanEarlyRepaymentRequest(Parcel in) {
        super(in);
    }
}
