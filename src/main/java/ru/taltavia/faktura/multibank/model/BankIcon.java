/*
 * Holds a bank's icon name and background color, built from JSON by parse or restored from a
 * Parcel, and works out the color to draw behind the icon. parse reads the "smallIconName" and
 * "background" strings and precomputes an int color from the latter. getBackgroundColor then falls
 * back to white when an icon name is present but the color comes out transparent.
 */
package ru.taltavia.faktura.multibank.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class BankIcon implements Parcelable {

    private String smallIconName;

    @SerializedName("background")
    private String backgroundString;

    private int backgroundInt;

    private BankIcon() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected BankIcon(Parcel in) {
        smallIconName = in.readString();
        backgroundString = in.readString();
        backgroundInt = in.readInt();
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public static BankIcon parse(JSONObject data) {
        if (data == null) {
            return null;
        }

        BankIcon bankIcon = new BankIcon();
        bankIcon.smallIconName = JsonParser.getNullableString(data, "smallIconName");
        bankIcon.backgroundString = JsonParser.getNullableString(data, "background");
        // UiUtils.TRANSPARENT is passed as getColor's fallback, so backgroundInt is transparent
        // whenever getColor returns that default.
        bankIcon.backgroundInt = UiUtils.getColor(bankIcon.backgroundString, UiUtils.TRANSPARENT);

        return bankIcon;
    }

    public int getBackgroundColor() {
        // With no background string the stored backgroundInt is used, unless it is transparent and
        // an icon name exists, in which case white is returned.
        if (TextUtils.isEmpty(backgroundString)) {
            if (TextUtils.isEmpty(smallIconName) || backgroundInt != UiUtils.TRANSPARENT) {
                return backgroundInt;
            }
            return Color.WHITE;
        } else {
            // A non-empty string is parsed again here; e.g. icon "x" with a string that yields
            // TRANSPARENT gives Color.WHITE, while with no icon name the transparent result is
            // kept.
            int color = UiUtils.getColor(backgroundString, UiUtils.TRANSPARENT);
            return !TextUtils.isEmpty(smallIconName) && color == UiUtils.TRANSPARENT ?
                    Color.WHITE :
                    color;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(smallIconName);
        dest.writeString(backgroundString);
        dest.writeInt(backgroundInt);
    }

    public static final Creator<BankIcon> CREATOR = new Creator<BankIcon>() {
        @Override
        public BankIcon createFromParcel(Parcel in) {
            return new BankIcon(in);
        }

        @Override
        public BankIcon[] newArray(int size) {
            return new BankIcon[size];
        }
    };
}
