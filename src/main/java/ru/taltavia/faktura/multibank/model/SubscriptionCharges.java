/*
 * Turns a server response into a list of subscriptions, each with its ids, type name, person name,
 * total amount and the charges under it. parseSubscriptionChargesList walks the "object" array and
 * passes each element to the private JSON constructor. That constructor parses the nested
 * "charges" array through Charge.parse and addCharge. Instances can also be rebuilt from a Parcel,
 * and writeToParcel and the Parcel constructor share one field order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class SubscriptionCharges implements Parcelable {

    public static final Creator<SubscriptionCharges> CREATOR = new Creator<SubscriptionCharges>() {
        @Override
        public SubscriptionCharges createFromParcel(Parcel source) {
            return new SubscriptionCharges(source);
        }

        @Override
        public SubscriptionCharges[] newArray(int size) {
            return new SubscriptionCharges[size];
        }
    };

    private long subscriptionId;
    private long subscriptionServiceCode;
    private String subscriptionTypeName;
    private String fio;
    private double sumAmount;
    private ArrayList<Charge> charges;

    /**
     * The argument must not be null. A missing or non-array "object" key gives an empty list
     * rather than null.
     */
    public static ArrayList<SubscriptionCharges> parseSubscriptionChargesList(JSONObject json) {
        ArrayList<SubscriptionCharges> chargesArrayList = new ArrayList<>();
        JSONArray array = json.optJSONArray("object");
        int size = array == null ? 0 : array.length();
        for (int i = 0; i < size; i++) {
            SubscriptionCharges charges = new SubscriptionCharges(array.optJSONObject(i));
            chargesArrayList.add(charges);
        }
        return chargesArrayList;
    }

    private SubscriptionCharges(JSONObject json) {
        // optLong falls back to the given 0 when the key is missing.
        this.subscriptionId = json.optLong("subscriptionId", 0);
        this.subscriptionServiceCode = json.optLong("subscriptionServiceCode", 0);
        this.subscriptionTypeName = JsonParser.getNullableString(json, "subscriptionTypeName");
        this.fio = JsonParser.getNullableString(json, "fio");
        this.sumAmount = JsonParser.getNotNullableDouble(json, "sumAmount");
        JSONArray array = json.optJSONArray("charges");
        int size = array == null ? 0 : array.length();
        for (int i = 0; i < size; i++) {
            addCharge(Charge.parse(array.optJSONObject(i)));
        }
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }

    public long getSubscriptionServiceCode() {
        return subscriptionServiceCode;
    }

    public String getSubscriptionTypeName() {
        return subscriptionTypeName;
    }

    public String getFio() {
        return fio;
    }

    public double getSumAmount() {
        return sumAmount;
    }

    public ArrayList<Charge> getCharges() {
        return charges;
    }

    /**
     * The list is created on the first non-null charge. It stays null when the JSON has no
     * "charges" array, an empty one, or only entries for which Charge.parse returned null, so
     * callers of getCharges must handle null.
     */
    private void addCharge(Charge charge) {
        if (charge != null) {
            if (charges == null) {
                charges = new ArrayList<>();
            }
            charges.add(charge);
        }
    }

    private SubscriptionCharges(Parcel source) {
        subscriptionId = source.readLong();
        subscriptionServiceCode = source.readLong();
        subscriptionTypeName = source.readString();
        fio = source.readString();
        sumAmount = source.readDouble();
        // A null list written by writeTypedList is read back as null, so a charges list that is
        // null or non-empty keeps that state through the round trip.
        charges = source.createTypedArrayList(Charge.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(subscriptionId);
        dest.writeLong(subscriptionServiceCode);
        dest.writeString(subscriptionTypeName);
        dest.writeString(fio);
        dest.writeDouble(sumAmount);
        dest.writeTypedList(charges);
    }

}
