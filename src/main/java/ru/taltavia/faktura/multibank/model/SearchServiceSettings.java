/*
 * Holds six on/off flags parsed from a JSON object and passes them between Android components as a
 * Parcelable. Both constructors are private and there are no setters, so instances come only from
 * parse or from the CREATOR. In parcel form each flag is one byte, and writeToParcel and the
 * Parcel constructor share one fixed order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SearchServiceSettings implements Parcelable {

    public static final Creator<SearchServiceSettings> CREATOR = new Creator<SearchServiceSettings>() {
        @Override
        public SearchServiceSettings createFromParcel(Parcel source) {
            return new SearchServiceSettings(source);
        }

        @Override
        public SearchServiceSettings[] newArray(int size) {
            return new SearchServiceSettings[size];
        }
    };

    private boolean searchByELS;
    private boolean searchByINN;
    private boolean searchByOrgName;
    private boolean searchByAddress;
    private boolean catalog;
    private boolean qr;

    private SearchServiceSettings() {
    }

    /**
     * Reads the bytes in the same order that writeToParcel writes them, and any nonzero byte
     * counts as true. Reordering either side would swap flags.
     */
    private SearchServiceSettings(Parcel source) {
        searchByELS = source.readByte() != 0;
        searchByINN = source.readByte() != 0;
        searchByOrgName = source.readByte() != 0;
        searchByAddress = source.readByte() != 0;
        catalog = source.readByte() != 0;
        qr = source.readByte() != 0;
    }

    /**
     * Returns null for a null object. optBoolean yields false for a missing or non-boolean key, so
     * {"qr": true} gives settings with only isQr() true.
     */
    public static SearchServiceSettings parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        SearchServiceSettings searchServiceSettings = new SearchServiceSettings();
        searchServiceSettings.searchByELS = json.optBoolean("searchByELS");
        searchServiceSettings.searchByINN = json.optBoolean("searchByINN");
        searchServiceSettings.searchByOrgName = json.optBoolean("searchByOrgName");
        searchServiceSettings.searchByAddress = json.optBoolean("searchByAddress");
        searchServiceSettings.catalog = json.optBoolean("catalog");
        searchServiceSettings.qr = json.optBoolean("qr");
        return searchServiceSettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (searchByELS ? 1 : 0));
        dest.writeByte((byte) (searchByINN ? 1 : 0));
        dest.writeByte((byte) (searchByOrgName ? 1 : 0));
        dest.writeByte((byte) (searchByAddress ? 1 : 0));
        dest.writeByte((byte) (catalog ? 1 : 0));
        dest.writeByte((byte) (qr ? 1 : 0));
    }

    public boolean isSearchByELS() {
        return searchByELS;
    }

    public boolean isSearchByINN() {
        return searchByINN;
    }

    public boolean isSearchByOrgName() {
        return searchByOrgName;
    }

    public boolean isSearchByAddress() {
        return searchByAddress;
    }

    public boolean isCatalog() {
        return catalog;
    }

    public boolean isQr() {
        return qr;
    }
}
