/*
 * Builds a JSON POST to json/signDocument whose body holds the selected bank id, the document id
 * and the options list serialized by Gson. The reply is treated only as an error check.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.custom.patched.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.DocToSign;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class SignDocRequest extends JsonRequest {
    private static final String URL = "json/signDocument";

    public static final Parcelable.Creator<SignDocRequest> CREATOR = new Parcelable.Creator<SignDocRequest>() {
        @Override
        public SignDocRequest createFromParcel(Parcel in) {
            return new SignDocRequest(in);
        }

        @Override
        public SignDocRequest[] newArray(int size) {
            return new SignDocRequest[size];
        }
    };

    /**
     * docId is a primitive long, so the body always carries it; the bank id is read from
     * BanksHelper when the request is built.
     */
    public SignDocRequest(long docId, List<DocToSign.OptionToConfirm> options) {
        super(URL, NetworkConnection.Method.POST);
        requestObject = new JsonObject();
        requestObject.addProperty("bankId", BanksHelper.getSelectedBankId());
        requestObject.addProperty("docId", docId);
        requestObject.add("options", gson.toJsonTree(options, ArrayList.class));
    }


    /**
     * CREATOR calls this, and JsonRequest restores all state.
     */
    private SignDocRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String string) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(string);
        return null;
    }
}
