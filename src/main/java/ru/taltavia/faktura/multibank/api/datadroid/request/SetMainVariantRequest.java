/*
 * Builds a POST to json/setMainVariant carrying the selected bank id plus optional document and
 * variant ids, and checks the reply only for errors.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class SetMainVariantRequest extends Request {
    public static final Parcelable.Creator<SetMainVariantRequest> CREATOR = new Parcelable.Creator<SetMainVariantRequest>() {
        @Override
        public SetMainVariantRequest createFromParcel(Parcel in) {
            return new SetMainVariantRequest(in);
        }

        @Override
        public SetMainVariantRequest[] newArray(int size) {
            return new SetMainVariantRequest[size];
        }
    };
    public static final String URL = "json/setMainVariant";

    public SetMainVariantRequest(Long docId, Long variantId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        // A null or zero docId leaves out the id parameter; for example, docId 0 with variantId 5
        // sends only bankId and variantId=5.
        if (docId != null && docId != 0)
            appendParameter("id", docId);
        // variantId is dropped only when null, so a zero value is still sent.
        if (variantId != null)
            appendParameter("variantId", variantId);
    }

    @Override
    public Bundle parse(String string) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(string);
        return null;
    }

    private SetMainVariantRequest(Parcel in) {
        super(in);
    }
}
