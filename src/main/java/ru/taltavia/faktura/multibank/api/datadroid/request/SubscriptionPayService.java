/*
 * Builds a JSON POST to json/subscriptionPayService and turns the reply into either commission
 * information or a completed operation. The single factory fixes the endpoint, and the constructor
 * maps its arguments onto the body keys. parse reads template flags back from the same
 * requestObject.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.custom.patched.json.JsonElement;
import com.google.custom.patched.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.CommissionInfo;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class SubscriptionPayService extends JsonRequest {
    private static final String PAY_URL = "json/subscriptionPayService";

    public static final Parcelable.Creator<SubscriptionPayService> CREATOR = new Parcelable.Creator<SubscriptionPayService>() {
        @Override
        public SubscriptionPayService createFromParcel(Parcel in) {
            return new SubscriptionPayService(in);
        }

        @Override
        public SubscriptionPayService[] newArray(int size) {
            return new SubscriptionPayService[size];
        }
    };

    /**
     * The argument names differ from the body keys: metersParams goes out as from, templateId as
     * subscriptionId and templateName as subscriptionChargeUin.
     */
    public static SubscriptionPayService pay(String metersParams, Long templateId,
                                  String templateName, Boolean hideCommission) {
        return new SubscriptionPayService(PAY_URL,  metersParams, templateId, templateName,hideCommission);
    }

    private SubscriptionPayService(String url, String metersParams, Long templateId,
                                   String templateName, Boolean hideCommission) {
        super(url, NetworkConnection.Method.POST);
        requestObject = new JsonObject();
        requestObject.addProperty("from", metersParams);
        requestObject.addProperty("subscriptionId", templateId);
        requestObject.addProperty("subscriptionChargeUin", templateName);
        requestObject.addProperty("hideCommission", hideCommission);
    }

    @Override
    public Bundle parse(String string) throws JSONException, CustomRequestException {
        // processErrors receives this request and the flag true, and returns the JSONObject that
        // both result types are built from.
        JSONObject data = ErrorHandler.processErrors(string, this, true);
        Bundle bundle = new Bundle();
        if (getUrl().contains(PAY_URL)) {
            // If getParameterValue finds a commissionType, the reply is stored as CommissionInfo
            // text under saved_bundle_data; otherwise it becomes a CompletedOperation under
            // op_inf.
            if(getParameterValue("commissionType") != null)
                bundle.putString("saved_bundle_data", new CommissionInfo(data).toString());
            else
            {
                // The null checks turn an absent onlySaveTemplate or onlyChangeTemplateParam into
                // false; this class itself never writes either key.
                JsonElement onlySaveTempplateJson = requestObject.get("onlySaveTemplate");
                JsonElement onlyChangeTempplateParamJson = requestObject.get("onlyChangeTemplateParam");
                bundle.putParcelable("op_inf",
                        new CompletedOperation(data, onlySaveTempplateJson != null && onlySaveTempplateJson.getAsBoolean(),
                                onlyChangeTempplateParamJson != null && onlyChangeTempplateParamJson.getAsBoolean(),
                                getParameterValue("templateName"), getParameterValue("templateId")));
            }
        }
        return bundle;
    }

    /**
     * Rebuilds the request from a Parcel for CREATOR; it is protected, so a subclass can chain to
     * it.
     */
    protected SubscriptionPayService(Parcel in) {
        super(in);
    }
}
