/*
 * Asks for PFM statistics of the selected bank between two dates and turns the checked answer into
 * a PfmStats under BUNDLE_STATS.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.PfmStats;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Income, expenses and the expenses by category for a period (both dates may be null: the bank's
 * default period).
 */
public class PfmStatsRequest extends Request {
    public static final String URL = "json/getPfmStats";
    public static final String BUNDLE_STATS = "pfm.extra.stats";

    public static final Parcelable.Creator<PfmStatsRequest> CREATOR = new Parcelable.Creator<PfmStatsRequest>() {
        @Override
        public PfmStatsRequest createFromParcel(Parcel in) {
            return new PfmStatsRequest(in);
        }

        @Override
        public PfmStatsRequest[] newArray(int size) {
            return new PfmStatsRequest[size];
        }
    };

    public PfmStatsRequest(String dateFrom, String dateTo) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        // Null dates are appended as they are; the class comment takes that to mean the bank's
        // default period.
        appendParameter("dateFrom", dateFrom);
        appendParameter("dateTo", dateTo);
    }

    private PfmStatsRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // The result of processErrors, null included, is passed to PfmStats.parse as is.
        bundle.putParcelable(BUNDLE_STATS, PfmStats.parse(ErrorHandler.processErrors(data)));
        return bundle;
    }
}
