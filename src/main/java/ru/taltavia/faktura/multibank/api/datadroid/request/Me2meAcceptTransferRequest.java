/*
 * Accepts or declines an incoming transfer. Every field of the given form becomes a request
 * parameter, followed by the accept flag and the selected bank id, while the instance id and login
 * are handed to PayRequest. As a VerifyErrorListener, it turns one specific server error code into
 * a result.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.FpsTransfer;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class Me2meAcceptTransferRequest extends PayRequest implements ErrorHandler.VerifyErrorListener {

    public static final String URL = "json/me2meAcceptTransfer";

    public Me2meAcceptTransferRequest(FormLayout form, String instanceId, String login, boolean accept) {
        super(URL, NetworkConnection.Method.POST, instanceId, login);
        // Form fields are added first, in form order, each under its own request key.
        for (FieldToServer field : form.getFields()) {
            appendParameter(field.getReqKey(), field.getValue());
        }
        appendParameter("accept", accept);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
    }

    @Override
    public Bundle verifyError(int errorCode, JSONObject data) {
        Bundle bundle = null;
        if (errorCode == 6) {
            bundle = new Bundle();
            bundle.putParcelable(URL, FpsTransfer.parse(data));
        }
        return bundle;
    }

    public static final Parcelable.Creator<Me2meAcceptTransferRequest> CREATOR = new Parcelable.Creator<Me2meAcceptTransferRequest>() {
        @Override
        public Me2meAcceptTransferRequest createFromParcel(Parcel in) {
            return new Me2meAcceptTransferRequest(in);
        }

        @Override
        public Me2meAcceptTransferRequest[] newArray(int size) {
            return new Me2meAcceptTransferRequest[size];
        }
    };

    /**
     * Protected, so a subclass can chain to it when it is restored from a Parcel.
     */
    protected Me2meAcceptTransferRequest(Parcel in) {
        super(in);
    }
}
