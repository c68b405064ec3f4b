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
 * An application to repay a loan early: in full, or the given amount.
 */
public class LoanEarlyRepaymentRequest extends Request {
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
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("loanId", loanId);
        appendParameter("full", full);
        // A full repayment takes the whole debt, so no amount goes with it.
        if (!full) {
            appendParameter("amount", amount);
        }
    }

    private LoanEarlyRepaymentRequest(Parcel in) {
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
