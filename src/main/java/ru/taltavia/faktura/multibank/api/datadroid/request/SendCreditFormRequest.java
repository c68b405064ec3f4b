/*
 * Submits a credit application as one JSON body. The constructor copies the amount, period,
 * insurance choice, four form sections, product id, optional contact phone and total income into
 * requestObject. parse takes the confirmation HTML from the reply, broadcasts "upd_m_app" inside
 * the app, and returns the HTML under "confirmHtml".
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.custom.patched.json.JsonArray;
import com.google.custom.patched.json.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.CreditProduct;
import ru.taltavia.faktura.multibank.model.forms.CreditFormLayout;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class SendCreditFormRequest extends JsonRequest {

    private static final String URL = "json/sendCreditUserForm";

    public SendCreditFormRequest(Long pprId, Double amount, CreditProduct.Period period, boolean insurance, CreditFormLayout personalInfo,
                                 CreditFormLayout addressInfo, CreditFormLayout workInfo, CreditFormLayout otherInfo,
                                 boolean hiddenPersonal, boolean hiddenWork, String productId, String contactPhone, Double totalIncome) {
        super(URL, NetworkConnection.Method.POST);

        // requestObject is the body that JsonRequest sends, so it must be created here before any
        // property is added.
        requestObject = new JsonObject();
        requestObject.addProperty("pprId", pprId);
        requestObject.addProperty("amount", amount);

        // period is added only when present. The boxed numbers and the form sections below are
        // passed to the body as they are, even when null.
        if (period != null) {
            requestObject.add("period", gson.toJsonTree(period, CreditProduct.Period.class));
        }

        requestObject.addProperty("insurance", insurance);
        requestObject.add("personalInfo", personalInfo != null ? personalInfo.getJsonFields(gson) : null);
        requestObject.add("addressInfo", addressInfo != null ? addressInfo.getJsonFields(gson) : null);
        requestObject.add("workInfo", workInfo != null ? workInfo.getJsonFields(gson) : null);

        JsonObject otherInfoJson = otherInfo != null ? otherInfo.getJsonFields(gson) : null;
        // When the personal section is hidden, otherInfo gets an empty cohabitingRelatives array
        // in place of whatever the form produced. If otherInfo itself is null, nothing is added.
        if (hiddenPersonal && otherInfoJson != null) {
            otherInfoJson.add("cohabitingRelatives", new JsonArray());
        }

        requestObject.add("otherInfo", otherInfoJson);
        // The withoutForm flag takes the value of hiddenWork, not hiddenPersonal.
        requestObject.addProperty("withoutForm", hiddenWork);

        requestObject.addProperty("productId", productId);

        // The phone key is left out entirely when no phone is given.
        if (contactPhone != null) {
            requestObject.addProperty("contactPhone", contactPhone);
        }

        requestObject.addProperty("totalIncome", totalIncome);
    }

    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        String html = ErrorHandler.getMessage(output);
        // The broadcast is sent only after getMessage has returned without throwing, and before
        // the Bundle is returned.
        LocalBroadcastManager.getInstance(FakturaApp.getAppContext())
                .sendBroadcast(new Intent("upd_m_app"));

        Bundle bundle = new Bundle();
        bundle.putString("confirmHtml", html);

        return bundle;
    }

    public static final Parcelable.Creator<SendCreditFormRequest> CREATOR = new Parcelable.Creator<SendCreditFormRequest>() {
        @Override
        public SendCreditFormRequest createFromParcel(Parcel in) {
            return new SendCreditFormRequest(in);
        }

        @Override
        public SendCreditFormRequest[] newArray(int size) {
            return new SendCreditFormRequest[size];
        }
    };

    private SendCreditFormRequest(Parcel in){
        super(in);
    }
}
