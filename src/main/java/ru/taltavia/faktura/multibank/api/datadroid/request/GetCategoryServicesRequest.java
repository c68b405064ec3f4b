/*
 * Asks json/getCategoryServices for the services of one payment category, sent as "category" along
 * with the selected bank id. parse passes the checked answer straight to FoundServiceList.parse
 * and stores the result as one Parcelable under the URL key. Unlike the list requests here, it
 * does no null handling of its own: whatever processErrors returns, null included, goes to
 * FoundServiceList.parse.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.FoundServiceList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The services (payees) the bank offers in one payment category.
 */
public class GetCategoryServicesRequest extends Request {
    public static final String URL = "json/getCategoryServices";

    public static final Parcelable.Creator<GetCategoryServicesRequest> CREATOR = new Parcelable.Creator<GetCategoryServicesRequest>() {
        @Override
        public GetCategoryServicesRequest createFromParcel(Parcel in) {
            return new GetCategoryServicesRequest(in);
        }

        @Override
        public GetCategoryServicesRequest[] newArray(int size) {
            return new GetCategoryServicesRequest[size];
        }
    };

    /**
     * categoryCode is sent as given; nothing here checks it for null or emptiness.
     */
    public GetCategoryServicesRequest(String categoryCode) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("category", categoryCode);
    }

    private GetCategoryServicesRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // Same answer shape and key as the service search.
        bundle.putParcelable(URL, FoundServiceList.parse(ErrorHandler.processErrors(data)));
        return bundle;
    }
}
