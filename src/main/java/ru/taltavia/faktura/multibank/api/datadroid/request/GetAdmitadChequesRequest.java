/*
 * Loads the client's cashback cheques for the selected bank with a POST to json/getAdmitadCheques.
 * parse runs the answer through ErrorHandler, reads the "cheques" array, turns each entry into an
 * AdmitadCheque and stores the list in a Bundle under BUNDLE_CHEQUES. A missing answer or array
 * gives an empty list rather than a missing key, so a reader of the bundle always finds a list.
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
import ru.taltavia.faktura.multibank.model.AdmitadCheque;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The cheques of the client's purchases at partner shops that earn cashback.
 */
public class GetAdmitadChequesRequest extends Request {
    public static final String URL = "json/getAdmitadCheques";
    /**
     * The bundle key is the URL string itself, so the result can be read with either constant.
     */
    public static final String BUNDLE_CHEQUES = URL;

    public static final Parcelable.Creator<GetAdmitadChequesRequest> CREATOR = new Parcelable.Creator<GetAdmitadChequesRequest>() {
        @Override
        public GetAdmitadChequesRequest createFromParcel(Parcel in) {
            return new GetAdmitadChequesRequest(in);
        }

        @Override
        public GetAdmitadChequesRequest[] newArray(int size) {
            return new GetAdmitadChequesRequest[size];
        }
    };

    public GetAdmitadChequesRequest() {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
    }

    private GetAdmitadChequesRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        JSONObject answer = ErrorHandler.processErrors(data);
        JSONArray array = answer == null ? null : answer.optJSONArray("cheques");
        // count is 0 when the answer or the array is absent, which skips the loop and never
        // touches the null array; for example, a 3-entry array gives count 3 and a list sized for
        // 3.
        int count = array == null ? 0 : array.length();
        ArrayList<AdmitadCheque> cheques = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            AdmitadCheque cheque = AdmitadCheque.parse(array.optJSONObject(i));
            // Entries for which AdmitadCheque.parse gives null are dropped, so 3 entries with one
            // rejected yield 2 cheques, still in array order.
            if (cheque != null) {
                cheques.add(cheque);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_CHEQUES, cheques);
        return bundle;
    }
}
