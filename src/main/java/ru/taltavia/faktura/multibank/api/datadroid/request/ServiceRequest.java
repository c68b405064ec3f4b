/*
 * Builds the JSON POST body for a form-based service payment or for a form's on-change event, then
 * turns the server's reply into a Bundle. The static factories pick the endpoint: pay adds a PFM
 * category and cross services, while onChangeEvent passes null for both. Through IPayRequest,
 * callers may later add template flags and a commission type to the same requestObject. parse and
 * verifyCode read those flags back, so their results depend on what was set before. Only replies
 * to the pay endpoint fill the returned Bundle.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.custom.patched.json.JsonElement;
import com.google.custom.patched.json.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.CommissionInfo;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class ServiceRequest extends JsonRequest implements IPayRequest {
    private static final String PAY_URL = "json/formParamsElfPayService";
    private static final String CHANGE_EVENT_URL = "json/formParamsOnChangeEvent";

    public static final Parcelable.Creator<ServiceRequest> CREATOR = new Parcelable.Creator<ServiceRequest>() {
        @Override
        public ServiceRequest createFromParcel(Parcel in) {
            return new ServiceRequest(in);
        }

        @Override
        public ServiceRequest[] newArray(int size) {
            return new ServiceRequest[size];
        }
    };

    /**
     * Targets json/formParamsElfPayService, the only endpoint whose reply parse turns into a
     * commission or completed-operation result.
     */
    public static ServiceRequest pay(String serviceId, String orderFormType, String lastParamName, FormLayout layout,
                                     String templateId, String pfmCategory, ArrayList<String> crossServices) {
        return new ServiceRequest(PAY_URL, serviceId, orderFormType, lastParamName, layout, templateId, pfmCategory,
                crossServices);
    }

    /**
     * Targets json/formParamsOnChangeEvent, so parse returns an empty Bundle for it.
     */
    public static ServiceRequest onChangeEvent(String serviceId, String orderFormType, String lastParamName, FormLayout layout,
                                               String templateId) {
        return new ServiceRequest(CHANGE_EVENT_URL, serviceId, orderFormType, lastParamName, layout, templateId, null, null);
    }

    /**
     * layout must be non-null, because getFields() is called on it to build the fields array.
     */
    private ServiceRequest(String url, String serviceId, String orderFormType, String lastParamName, FormLayout layout,
                           String templateId, String pfmCategory, ArrayList<String> crossServices) {
        super(url, NetworkConnection.Method.POST);

        requestObject = new JsonObject();
        requestObject.addProperty("templateId", templateId);
        requestObject.addProperty("pfmCategory", pfmCategory);
        requestObject.addProperty("serviceId", serviceId);
        requestObject.addProperty("lastParamName", lastParamName);
        requestObject.addProperty("orderFormType", orderFormType);
        requestObject.add("fields", gson.toJsonTree(layout.getFields(), ArrayList.class));
        requestObject.add("crossServices", gson.toJsonTree(crossServices, ArrayList.class));
    }

    @Override
    public void setParams(String templateName, boolean onlySaveTemplate, boolean onlyChangeTemplateParam, boolean hideCommission) {
        requestObject.addProperty("templateName", templateName);
        requestObject.addProperty("onlySaveTemplate", onlySaveTemplate);
        requestObject.addProperty("onlyChangeTemplateParam", onlyChangeTemplateParam);
        requestObject.addProperty("hideCommission", hideCommission);
    }

    @Override
    public void setCommissionType(String comissionType) {
        requestObject.addProperty("commissionType", comissionType);
    }

    @Override
    public Bundle parse(String string) throws JSONException, CustomRequestException {
        // The reply first goes through ErrorHandler.processErrors together with this request, and
        // the returned object feeds CommissionInfo or CompletedOperation.
        JSONObject data = ErrorHandler.processErrors(string, this, true);
        Bundle bundle = new Bundle();
        if (getUrl().contains(PAY_URL)) {
            // When getParameterValue finds a commissionType, the reply becomes CommissionInfo and
            // is stored as a string under saved_bundle_data; otherwise it becomes a
            // CompletedOperation under op_inf.
            if(getParameterValue("commissionType") != null)
                bundle.putString("saved_bundle_data", new CommissionInfo(data).toString());
            else
            {
                // An absent flag counts as false; for example, if setParams was never called, both
                // booleans passed to CompletedOperation are false.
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
     * CREATOR uses this to rebuild the request from a Parcel, and all restoring is left to
     * JsonRequest.
     */
    protected ServiceRequest(Parcel in) {
        super(in);
    }

    @Override
    public void verifyCode(int code) {
        JsonElement onlyChangeTempplateParamJson = requestObject.get("onlyChangeTemplateParam");
        if (!(onlyChangeTempplateParamJson != null && onlyChangeTempplateParamJson.getAsBoolean()) && getUrl().contains(PAY_URL)) {
            JsonElement onlySaveTempplateJson = requestObject.get("onlySaveTemplate");
            PayRequest.verifyEventCode(code, onlySaveTempplateJson != null && onlySaveTempplateJson.getAsBoolean(),
                    getParameterValue("templateName"),
                    getParameterValue("verificationCode"),
                    getParameterValue("commissionType"));
        }
    }
}
