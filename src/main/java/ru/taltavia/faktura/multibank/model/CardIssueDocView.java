/*
 * Holds a card-issue document view that can be built from a server JSON object or rebuilt from an
 * Android Parcel. It adds the issuing bank's BIC and name and a list of states to what
 * AbstractDocView reads. The static parse method returns an empty instance for a null object, and
 * CREATOR restores instances in the order writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class CardIssueDocView extends AbstractDocView {
    private String bankBic;
    private String bankName;

    /**
     * Null, not empty, when the JSON has no states array or the array is empty, so callers of
     * getStates must handle null.
     */
    private ArrayList<State> states;

    public static CardIssueDocView parse(JSONObject obj) throws JSONException {
        if (obj == null) {
            return new CardIssueDocView();
        }
        return new CardIssueDocView(obj);
    }

    private CardIssueDocView(JSONObject obj) throws JSONException {
        super(obj);
        bankBic = JsonParser.getNullableString(obj, "bankBic");
        bankName = JsonParser.getNullableString(obj, "bankName");
        JSONArray statesArray = obj.optJSONArray("states");
        // optJSONArray yields null for a missing or non-array value, and that counts as zero
        // states. Non-object elements reach State.parse as null, and its null results are skipped,
        // so three elements with one invalid give a list of two.
        int statesCount = statesArray == null ? 0 : statesArray.length();
        if (statesCount > 0) {
            states = new ArrayList<>(statesCount);
            for (int i = 0; i < statesCount; i++) {
                State state = State.parse(statesArray.optJSONObject(i));
                if (state != null) {
                    states.add(state);
                }
            }
        }
    }

    private CardIssueDocView() {
    }

    /**
     * Reads the BIC, then the name, then the typed state list, which matches the order
     * writeToParcel uses; changing one side alone corrupts the data.
     */
    private CardIssueDocView(Parcel in) {
        bankBic = in.readString();
        bankName = in.readString();
        states = in.createTypedArrayList(State.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankBic);
        dest.writeString(bankName);
        dest.writeTypedList(states);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CardIssueDocView> CREATOR = new Parcelable.Creator<CardIssueDocView>() {
        @Override
        public CardIssueDocView createFromParcel(Parcel in) {
            return new CardIssueDocView(in);
        }

        @Override
        public CardIssueDocView[] newArray(int size) {
            return new CardIssueDocView[size];
        }
    };

    @Override
    public ArrayList<State> getStates() {
        return states;
    }

    public String getBank() {
        Resources res = FakturaApp.getContext().getResources();
        // For bankBic X and bankName Y this gives the localized BIC label, a space, X, a comma and
        // a space, then Y.
        return res.getString(R.string.account_props_bic_with_colon) + " " + bankBic + ", " + bankName;

    }
}
