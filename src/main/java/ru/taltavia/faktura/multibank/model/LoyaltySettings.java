/*
 * Holds display settings for one loyalty program, built either from a JSON object through parse or
 * from a Parcel through CREATOR. The JSON constructor reads an id, two flags, three image fields
 * and three text fields. writeToParcel and the Parcel constructor must keep the same field order
 * so an instance can be passed between Android components intact. Colors are not stored but
 * resolved from app resources on each call.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class LoyaltySettings implements Parcelable {

    public static final Creator<LoyaltySettings> CREATOR = new Creator<LoyaltySettings>() {
        @Override
        public LoyaltySettings createFromParcel(Parcel in) {
            return new LoyaltySettings(in);
        }

        @Override
        public LoyaltySettings[] newArray(int size) {
            return new LoyaltySettings[size];
        }
    };
    /**
     * Returns null for a null object instead of throwing, so callers must check the result before
     * using it.
     */
    protected static LoyaltySettings parse(JSONObject json) {
        if (json == null) return null;
        return new LoyaltySettings(json);
    }
    private long loyaltyId;
    private boolean bonusCashbackAvailable;
    private boolean availablePageInfo;

    private String listIcon;
    private String cashbackIcon;
    private String cashbackImage;
    private String singularName;
    private String pluralName;
    private String accruedBonusText;

    private LoyaltySettings(JSONObject json) {
        loyaltyId = JsonParser.getNotNullableLong(json, "loyaltyId");
        // optBoolean yields false when the key is missing, so a payload without these flags reads
        // as both off.
        bonusCashbackAvailable = json.optBoolean("bonusCashbackAvailable");
        availablePageInfo = json.optBoolean("availablePageInfo");
        listIcon = JsonParser.getNullableString(json, "listIcon");
        cashbackIcon = JsonParser.getNullableString(json, "cashbackIcon");
        cashbackImage = JsonParser.getNullableString(json, "cashbackImage");
        singularName = JsonParser.getNullableString(json, "singularName");
        pluralName = JsonParser.getNullableString(json, "pluralName");
        accruedBonusText = JsonParser.getNullableString(json, "accruedBonusText");
    }

    public long getLoyaltyId() {
        return loyaltyId;
    }

    public boolean isAvailablePageInfo() {
        return availablePageInfo;
    }

    public String getListIcon() {
        return listIcon;
    }

    public String getCashbackIcon() {
        return cashbackIcon;
    }

    public String getCashbackImage() {
        return cashbackImage;
    }

    /**
     * The color is the same resource for every instance and does not depend on any parsed field;
     * the context is needed only to resolve it.
     */
    public int getActiveColor(Context context) {
        return ContextCompat.getColor(context, R.color.accent_color);
    }

    public int getInactiveColor(Context context) {
        return ContextCompat.getColor(context, R.color.inactive_bonus);
    }

    public String getPluralName() {
        return pluralName;
    }

    public String getAccruedBonusText(){
        return accruedBonusText;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a long, two flag bytes, then six strings;
     * changing either side alone shifts and misreads every later field.
     */
    protected LoyaltySettings(Parcel in) {
        loyaltyId = in.readLong();
        bonusCashbackAvailable = in.readByte() != 0;
        availablePageInfo = in.readByte() != 0;
        listIcon = in.readString();
        cashbackIcon = in.readString();
        cashbackImage = in.readString();
        singularName = in.readString();
        pluralName = in.readString();
        accruedBonusText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(loyaltyId);
        // Each boolean goes as one byte, 1 for true and 0 for false, which the Parcel constructor
        // turns back by comparing with 0.
        dest.writeByte((byte) (bonusCashbackAvailable ? 1 : 0));
        dest.writeByte((byte) (availablePageInfo ? 1 : 0));
        dest.writeString(listIcon);
        dest.writeString(cashbackIcon);
        dest.writeString(cashbackImage);
        dest.writeString(singularName);
        dest.writeString(pluralName);
        dest.writeString(accruedBonusText);
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so no content flags are
        // reported.
        return 0;
    }
}
