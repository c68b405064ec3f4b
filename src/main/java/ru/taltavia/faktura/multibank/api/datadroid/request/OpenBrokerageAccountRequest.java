/*
 * Posts an open-account request for the selected bank and returns two optional string fields from
 * the reply, one for the brokerage account and one for the IIS. Both are copied into the result
 * Bundle under the same keys as in the JSON, so callers look them up with OPEN_BROKER_ACCOUNT and
 * OPEN_IIS.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Этот класс можно исользовать и как запрос на открытие БС и как запрос на открытие ИИС
 */
public class OpenBrokerageAccountRequest extends Request {

    public static final String URL = "json/openBrokerageAccount";

    public static final String OPEN_BROKER_ACCOUNT = "openBrokerageAccount";
    public static final String OPEN_IIS = "openIIS";

    public OpenBrokerageAccountRequest() {
        super(URL, NetworkConnection.Method.POST);
        // The request carries only the bank id; no parameter here chooses which account type is
        // opened.
        appendParameter("bankId", BanksHelper.getSelectedBankId());
    }

    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        JSONObject json = ErrorHandler.processErrors(output);

        // Both fields are read through JsonParser.getNullableString, and the Bundle stores
        // whatever it returns, which may be null.
        String brokerAcc = JsonParser.getNullableString(json, OPEN_BROKER_ACCOUNT);
        String iis = JsonParser.getNullableString(json, OPEN_IIS);
        Bundle data = new Bundle();
        data.putString(OPEN_BROKER_ACCOUNT, brokerAcc);
        data.putString(OPEN_IIS, iis);

        return data;
    }

    public static final Parcelable.Creator<OpenBrokerageAccountRequest> CREATOR = new Parcelable.Creator<OpenBrokerageAccountRequest>() {
        @Override
        public OpenBrokerageAccountRequest createFromParcel(Parcel in) {
            return new OpenBrokerageAccountRequest(in);
        }

        @Override
        public OpenBrokerageAccountRequest[] newArray(int size) {
            return new OpenBrokerageAccountRequest[size];
        }
    };

    private OpenBrokerageAccountRequest(Parcel in) {
        super(in);
    }
}
