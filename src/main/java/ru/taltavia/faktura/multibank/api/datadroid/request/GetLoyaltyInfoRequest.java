/*
 * Fetches the HTML rules text of one loyalty programme and returns it as a string in a Bundle. The
 * constructor adds the bankId read from BanksHelper at build time and the loyaltyId. parse
 * extracts the html field. CREATOR and the private constructor rebuild the request from a Parcel,
 * and the state comes only from the superclass.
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
 * The rules of a loyalty programme, as the HTML text the bank keeps for it.
 */
public class GetLoyaltyInfoRequest extends Request {
    public static final String URL = "json/getLoyaltyInfo";

    /**
     * Android finds this static field by its name when it reads the request back from a Parcel.
     */
    public static final Parcelable.Creator<GetLoyaltyInfoRequest> CREATOR = new Parcelable.Creator<GetLoyaltyInfoRequest>() {
        @Override
        public GetLoyaltyInfoRequest createFromParcel(Parcel in) {
            return new GetLoyaltyInfoRequest(in);
        }

        @Override
        public GetLoyaltyInfoRequest[] newArray(int size) {
            return new GetLoyaltyInfoRequest[size];
        }
    };

    public GetLoyaltyInfoRequest(long loyaltyId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("loyaltyId", loyaltyId);
    }

    private GetLoyaltyInfoRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        JSONObject answer = ErrorHandler.processErrors(data);
        Bundle bundle = new Bundle();
        // A null answer stores null. Otherwise the value comes from JsonParser.getNullableString
        // on html. The key saved_bundle_data is also used by GetPOIDescription and
        // GetPersonalLoyaltyCabinetInfoRequest, so readers must know which request filled the
        // Bundle.
        bundle.putString("saved_bundle_data", answer == null ? null : JsonParser.getNullableString(answer, "html"));
        return bundle;
    }
}
