/*
 * Lists the client's credit applications at the selected bank via json/creditApplications. parse
 * checks the answer with ErrorHandler, turns each element of "creditApplications" into a
 * CreditApplication and stores the list under BUNDLE_APPLICATIONS. GetCreditProductsRequest stores
 * its applications under the same key string, so a screen can read either result the same way.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The client's credit applications.
 */
public class GetCreditApplicationsRequest extends Request {
    public static final String URL = "json/creditApplications";
    /**
     * The bundle key equals the URL string, "json/creditApplications".
     */
    public static final String BUNDLE_APPLICATIONS = URL;

    public static final Parcelable.Creator<GetCreditApplicationsRequest> CREATOR = new Parcelable.Creator<GetCreditApplicationsRequest>() {
        @Override
        public GetCreditApplicationsRequest createFromParcel(Parcel in) {
            return new GetCreditApplicationsRequest(in);
        }

        @Override
        public GetCreditApplicationsRequest[] newArray(int size) {
            return new GetCreditApplicationsRequest[size];
        }
    };

    public GetCreditApplicationsRequest() {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
    }

    private GetCreditApplicationsRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        JSONObject answer = ErrorHandler.processErrors(data);
        JSONArray array = answer == null ? null : answer.optJSONArray("creditApplications");
        // count falls to 0 when the answer or the array is missing, which gives an empty list; a
        // 2-element array gives a list sized for 2.
        int count = array == null ? 0 : array.length();
        ArrayList<CreditApplication> applications = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            CreditApplication application = CreditApplication.parse(array.optJSONObject(i));
            // Elements for which CreditApplication.parse returns null are dropped, so the list
            // keeps array order minus the rejected entries.
            if (application != null) {
                applications.add(application);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_APPLICATIONS, applications);
        return bundle;
    }
}
