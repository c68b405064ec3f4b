/*
 * Fetches a loan's payment schedule and returns it in a Bundle as a list of LoanSchedulePayment
 * under BUNDLE_SCHEDULE. The constructor adds the bankId read from BanksHelper at build time and
 * the loanId. parse walks the schedule array and keeps each payment that parses. CREATOR with the
 * private constructor rebuilds the request from a Parcel.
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
import ru.taltavia.faktura.multibank.model.LoanSchedulePayment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The payment schedule of a loan.
 */
public class LoanScheduleRequest extends Request {
    public static final String URL = "json/getLoanSchedule";
    /**
     * Readers look the list up with this key, so renaming it breaks them.
     */
    public static final String BUNDLE_SCHEDULE = "loan.extra.schedule";

    public static final Parcelable.Creator<LoanScheduleRequest> CREATOR = new Parcelable.Creator<LoanScheduleRequest>() {
        @Override
        public LoanScheduleRequest createFromParcel(Parcel in) {
            return new LoanScheduleRequest(in);
        }

        @Override
        public LoanScheduleRequest[] newArray(int size) {
            return new LoanScheduleRequest[size];
        }
    };

    public LoanScheduleRequest(String loanId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("loanId", loanId);
    }

    private LoanScheduleRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        JSONObject answer = ErrorHandler.processErrors(data);
        JSONArray array = answer == null ? null : answer.optJSONArray("schedule");
        // A null answer or a missing schedule gives a count of 0. The loop is then skipped and an
        // empty list, never null, is stored.
        int count = array == null ? 0 : array.length();
        ArrayList<LoanSchedulePayment> payments = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // optJSONObject gives null for an element that is not an object, and
            // LoanSchedulePayment.parse receives it as is.
            LoanSchedulePayment payment = LoanSchedulePayment.parse(array.optJSONObject(i));
            // Null results are dropped, so the list can be shorter than the array. With three
            // elements and one null result, two payments are stored.
            if (payment != null) {
                payments.add(payment);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_SCHEDULE, payments);
        return bundle;
    }
}
