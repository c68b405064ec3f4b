/*
 * Holds login data made of an auth token, a url, a category flag and a partner id. Instances come
 * from JSON via parse or from a Parcel via CREATOR. setStaticField copies one instance's values
 * into public static fields so other code can read them without holding the object.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class NpdLoginInfo implements Parcelable  {
    private String authToken;
    private String npdUrl;
    private boolean isNpdCategory;
    private int partnerFakturaId;

    /**
     * Within this class these are set only by setStaticField; until then the strings are null, the
     * id is 0 and IS_NPD_CATEGORY, being a Boolean, is null rather than false.
     */
    public static String NPD_URL;
    public static int PARTHNER_FAKTURA_ID;
    public static String AUTH_TOKEN;
    public static Boolean IS_NPD_CATEGORY;


    /**
     * Returns null for a null object; otherwise missing strings stay null and a missing flag reads
     * as false.
     */
    public static NpdLoginInfo parse (JSONObject jsObj) {
        NpdLoginInfo info;
        if (jsObj != null) {
            info = new NpdLoginInfo();
            info.authToken = JsonParser.getNullableString(jsObj, "authToken");
            info.npdUrl = JsonParser.getNullableString(jsObj, "npdUrl");
            info.isNpdCategory = jsObj.optBoolean("isNpdCategory");
            // Stored into an int field; a missing or null value leaves it at 0.
            Integer partnerFakturaId = JsonParser.getNullableInt(jsObj, "partnerFakturaId");
            info.partnerFakturaId = partnerFakturaId != null ? partnerFakturaId : 0;
            return info;
        } else {
            return null;
        }
    }

    public NpdLoginInfo (){}

    private NpdLoginInfo(Parcel in){
        this.authToken = in.readString();
        this.npdUrl = in.readString();
        // Only a byte equal to 1 counts as true, which matches the 1 or 0 written by
        // writeToParcel.
        this.isNpdCategory = in.readByte() == 1;
        this.partnerFakturaId = in.readInt(); 
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getNpdUrl() {
        return npdUrl;
    }

    public int getPartnerFakturaId() {
        return partnerFakturaId;
    }

    //Статические поля
    public static void setStaticField(NpdLoginInfo npdLoginInfo) {
        // A null argument leaves the earlier static values in place rather than clearing them.
        if (npdLoginInfo != null) {
            NpdLoginInfo.NPD_URL = npdLoginInfo.getNpdUrl();
            NpdLoginInfo.PARTHNER_FAKTURA_ID = npdLoginInfo.getPartnerFakturaId();
            NpdLoginInfo.AUTH_TOKEN = npdLoginInfo.getAuthToken();
            NpdLoginInfo.IS_NPD_CATEGORY = npdLoginInfo.getIsNpdCategory();
        }
    }

    public static final Creator<NpdLoginInfo> CREATOR = new Creator<NpdLoginInfo>() {
        @Override
        public NpdLoginInfo createFromParcel(Parcel in) {
            return new NpdLoginInfo(in);
        }

        @Override
        public NpdLoginInfo[] newArray(int size) {
            return new NpdLoginInfo[size];
        }
    };

    public boolean getIsNpdCategory() {
        return isNpdCategory;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: two strings, one flag byte, then the int.
        dest.writeString(this.authToken);
        dest.writeString(this.npdUrl);
        dest.writeByte((byte) (this.isNpdCategory ? 1 : 0));
        dest.writeInt(this.partnerFakturaId);
    }
}
