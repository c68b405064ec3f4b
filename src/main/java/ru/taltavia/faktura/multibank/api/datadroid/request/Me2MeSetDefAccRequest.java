/*
 * Sets the default account for me2me transfers using a JSON body instead of form parameters. The
 * constructor fills requestObject with the selected bank, the account and the list of selected
 * banks. parse only runs the error check and returns an empty Bundle, since the caller takes
 * nothing from the reply.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.custom.patched.json.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class Me2MeSetDefAccRequest extends JsonRequest {

    public static final String URL = "json/me2meSetDefAcc";

    public Me2MeSetDefAccRequest(String accountId, ArrayList<String> selectedBanks) {
        super(URL, NetworkConnection.Method.POST);

        requestObject = new JsonObject();
        requestObject.addProperty("bankId", BanksHelper.getSelectedBankId());
        requestObject.addProperty("accountId", accountId);
        // gson comes from JsonRequest, and the list is turned into a JSON tree so it is nested
        // inside the body.
        requestObject.add("selectedBanks", gson.toJsonTree(selectedBanks, ArrayList.class));
    }


    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        // Called only for the error check; the JSON object it returns is ignored.
        ErrorHandler.processErrors(output);
        return new Bundle();
    }

    public static final Parcelable.Creator<Me2MeSetDefAccRequest> CREATOR = new Parcelable.Creator<Me2MeSetDefAccRequest>() {
        @Override
        public Me2MeSetDefAccRequest createFromParcel(Parcel in) {
            return new Me2MeSetDefAccRequest(in);
        }

        @Override
        public Me2MeSetDefAccRequest[] newArray(int size) {
            return new Me2MeSetDefAccRequest[size];
        }
    };

    private Me2MeSetDefAccRequest(Parcel in) {
        super(in);
    }
}
