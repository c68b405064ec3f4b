/*
 * Asks the server to compensate one purchase, named by its operation id, with card bonuses.
 * Building the URL and reading the confirmation text are left to ConfirmHtmlRequest. Only
 * pfmOperationId is added here; no bank id is appended in this class.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pays back a purchase with the bonuses the card has earned.
 */
public class BonusCompensationRequest extends ConfirmHtmlRequest {
    public static final String URL = "json/compensateByBonuses";

    /**
     * Parcelable CREATOR; rebuilds the request through the private Parcel constructor.
     */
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
        super(URL);
        appendParameter("pfmOperationId", pfmOperationId);
    }

    private BonusCompensationRequest(Parcel in) {
        super(in);
    }
}
