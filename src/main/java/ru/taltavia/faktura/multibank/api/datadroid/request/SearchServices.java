/*
 * Searches services for the selected bank by the els, inn and orgName values. It returns the
 * matches as a FoundServiceList under the URL key.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.FoundServiceList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class SearchServices extends Request {

    public static final String URL = "json/searchServices";

    public SearchServices(String els, String inn, String orgName) {
        super(URL, NetworkConnection.Method.POST);

        appendParameter("bankId", BanksHelper.getSelectedBankId());
        // A null or empty search value is left out of the request entirely, so a search can use
        // any subset of the three criteria.
        appendParameter("els", els);
        appendParameter("inn", inn);
        appendParameter("orgName", orgName);
    }

    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        JSONObject json = ErrorHandler.processErrors(output);
        Bundle bundle = new Bundle();
        // FoundServiceList.parse receives the reply only after the error check has passed.
        bundle.putParcelable(URL, FoundServiceList.parse(json));
        return bundle;
    }

    public static final Parcelable.Creator<SearchServices> CREATOR = new Parcelable.Creator<SearchServices>() {
        @Override
        public SearchServices createFromParcel(Parcel in) {
            return new SearchServices(in);
        }

        @Override
        public SearchServices[] newArray(int size) {
            return new SearchServices[size];
        }
    };

    private SearchServices(Parcel in) {
        super(in);
    }
}
