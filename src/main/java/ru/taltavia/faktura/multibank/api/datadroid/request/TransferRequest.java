/*
 * Builds the JSON POST for a transfer from one source to another, carrying the amounts, exchange
 * rate, template and 3-D Secure fields and the selected bank id, and then interprets the reply.
 * Through IPayRequest, callers can add template flags and a commission type to requestObject after
 * construction. verifyCode and parse read those flags back, so both depend on what was set before.
 * The sure flag travels as a separate parameter rather than in the JSON body.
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
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CommissionInfo;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Parameter;

public class TransferRequest extends JsonRequest implements IPayRequest {
    private static final String INNER_TRANSFER_URL = "json/transferRequest";

    public static final Parcelable.Creator<TransferRequest> CREATOR = new Parcelable.Creator<TransferRequest>() {
        @Override
        public TransferRequest createFromParcel(Parcel in) {
            return new TransferRequest(in);
        }

        @Override
        public TransferRequest[] newArray(int size) {
            return new TransferRequest[size];
        }
    };

    /**
     * This shorter form fixes viaPartner to false and delegates to the full constructor.
     */
    public TransferRequest(String from, String to, Double sumFrom, Double sumTo, Double rate, Double calculatedAmount,
                           String templateId, String pfmCategory, String threeDSCompInd, String threeDSServerTransID,
                           String threeDSThreeDSMethodURL, Boolean transferDate) {
        this(from, to, sumFrom, sumTo, rate, calculatedAmount, false, templateId, pfmCategory, threeDSCompInd,
                threeDSServerTransID, threeDSThreeDSMethodURL, transferDate);
    }

    public TransferRequest(String from, String to, Double sumFrom, Double sumTo, Double rate, Double calculatedAmount,
                           boolean viaPartner, String templateId, String pfmCategory, String threeDSCompInd,
                           String threeDSServerTransID, String threeDSThreeDSMethodURL, Boolean transferDate) {
        super(INNER_TRANSFER_URL, NetworkConnection.Method.POST);
        // transferDate must be non-null, because the conditional unboxes it; true is sent as
        // sure=true and false as sure=false. The flag goes into the inherited parameters list, not
        // the JSON body.
        this.parameters.add(new Parameter("sure", transferDate ? "true" : "false"));
        requestObject = new JsonObject();
        requestObject.addProperty("from", from);
        requestObject.addProperty("to", to);
        requestObject.addProperty("sumFrom", sumFrom);
        requestObject.addProperty("sumTo", sumTo);
        requestObject.addProperty("rate", rate);
        requestObject.addProperty("calculatedAmount", calculatedAmount);
        requestObject.addProperty("viaPartner", viaPartner);
        requestObject.addProperty("templateId", templateId);
        requestObject.addProperty("pfmCategory", pfmCategory);
        requestObject.addProperty("threeDSCompInd", threeDSCompInd);
        requestObject.addProperty("threeDSServerTransID", threeDSServerTransID);
        requestObject.addProperty("threeDSThreeDSMethodURL", threeDSThreeDSMethodURL);
        // The bank id is read from BanksHelper when the request is built.
        requestObject.addProperty("bankId", BanksHelper.getSelectedBankId());
    }

    @Override
    public void setCommissionType(String comissionType) {
        requestObject.addProperty("commissionType", comissionType);
    }

    @Override
    public void setParams(String templateName, boolean onlySaveTemplate, boolean onlyChangeTemplateParam, boolean hideCommission) {
        requestObject.addProperty("templateName", templateName);
        requestObject.addProperty("onlySaveTemplate", onlySaveTemplate);
        requestObject.addProperty("onlyChangeTemplateParam", onlyChangeTemplateParam);
        requestObject.addProperty("hideCommission", hideCommission);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void verifyCode(int code) {
        JsonElement onlyChangeTempplateParamJson = requestObject.get("onlyChangeTemplateParam");
        if (!(onlyChangeTempplateParamJson != null && onlyChangeTempplateParamJson.getAsBoolean()) && getUrl().contains("json/transferRequest")) {
            JsonElement onlySaveTempplateJson = requestObject.get("onlySaveTemplate");
            PayRequest.verifyEventCode(code, onlySaveTempplateJson != null && onlySaveTempplateJson.getAsBoolean(),
                    getParameterValue("templateName"), getParameterValue("verificationCode"),
                    getParameterValue("commissionType"));
        }
    }

    @Override
    public Bundle parse(String string) throws JSONException, CustomRequestException {
        // The reply passes through ErrorHandler.processErrors with this request, and the
        // JSONObject it returns feeds the result.
        JSONObject data = ErrorHandler.processErrors(string, this, true);
        Bundle bundle = new Bundle();
        if (getUrl().contains(INNER_TRANSFER_URL)) {
            // If getParameterValue finds a commissionType, the reply is stored as CommissionInfo
            // text under saved_bundle_data; otherwise a CompletedOperation goes under op_inf. For
            // example, after setParams("rent", true, false, false) it gets onlySaveTemplate true
            // and onlyChangeTemplateParam false.
            if(getParameterValue("commissionType") != null)
                bundle.putString("saved_bundle_data", new CommissionInfo(data).toString());
            else
            {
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
     * CREATOR uses this, and all restoring is left to JsonRequest.
     */
    private TransferRequest(Parcel in) {
        super(in);
    }
}
