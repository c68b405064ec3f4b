/*
 * Base for the POST applications whose subclasses only set the endpoint and append their own
 * parameters after bankId. Parsing is shared and ends in a bundle holding one string under
 * "confirmHtml".
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * An application sent to the client's bank (a POST with the bank's id first) whose answer, an HTML
 * text, is what the confirmation dialog shows; an error answer is thrown as the bank's error.
 */
public abstract class ConfirmHtmlRequest extends Request {

    protected ConfirmHtmlRequest(String url) {
        super(url, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
    }

    protected ConfirmHtmlRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // Unlike most requests here, processErrors is not called; the whole raw answer goes to
        // getMessage, and its result is what the dialog shows.
        bundle.putString("confirmHtml", ErrorHandler.getMessage(data));
        return bundle;
    }
}
