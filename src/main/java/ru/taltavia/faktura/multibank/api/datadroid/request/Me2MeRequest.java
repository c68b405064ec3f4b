/*
 * Sends a me2me transfer of an amount with a comment, naming the payer bank passed in and the bank
 * currently selected in the app. It turns the server reply into a CompletedOperation stored under
 * "op_inf". ErrorHandler checks the reply for errors before any parsing.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class Me2MeRequest extends Request {

    public static final String URL =  "json/me2meRequest";

    public Me2MeRequest(String payerBankId, String amount, String comment) {
        super(URL, NetworkConnection.Method.POST);

        // bankId is the selected bank at construction time, so changing the selection later does
        // not alter an already built request.
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("amount", amount);
        appendParameter("comment", comment);
        appendParameter("payerBankId", payerBankId);
    }

    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        JSONObject json = ErrorHandler.processErrors(output);
        Bundle bundle = new Bundle();
        // The two false flags and the template values looked up from this request's parameters go
        // straight to the CompletedOperation constructor.
        bundle.putParcelable("op_inf", new CompletedOperation(json, false, false, getParameterValue("templateName"), getParameterValue("templateId")));
        return bundle;
    }

    public static final Parcelable.Creator<Me2MeRequest> CREATOR = new Parcelable.Creator<Me2MeRequest>() {
        @Override
        public Me2MeRequest createFromParcel(Parcel in) {
            return new Me2MeRequest(in);
        }

        @Override
        public Me2MeRequest[] newArray(int size) {
            return new Me2MeRequest[size];
        }
    };

    private Me2MeRequest(Parcel in) {
        super(in);
    }
}
