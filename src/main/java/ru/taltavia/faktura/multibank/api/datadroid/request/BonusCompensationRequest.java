package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Pays back a purchase with the bonuses the card has earned.
 */
public class BonusCompensationRequest extends Request {
    public static final String URL = "json/compensateByBonuses";

    public static final Parcelable.Creator<BonusCompensationRequest> CREATOR = new Parcelable.Creator<BonusCompensationRequest>() {
        @Override
        public BonusCompensationRequest createFromParcel(Parcel in) {
            return new BonusCompensationRequest(in);
        }

        @Override
        public BonusCompensationRequest[] newArray(int size) {
            return new BonusCompensationRequest[size];
        }
    };

    public BonusCompensationRequest(long pfmOperationId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("pfmOperationId", pfmOperationId);
    }

    private BonusCompensationRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        // The bank's answer (an HTML text) is what the confirmation dialog shows.
        Bundle bundle = new Bundle();
        bundle.putString("confirmHtml", ErrorHandler.getMessage(data));
        return bundle;
    }
}
