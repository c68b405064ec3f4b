/*
 * Describes whether card payment through a web page is enabled and for which of eight operation
 * kinds. parse fills url, merchantId and a boolean array from JSON, and the integer constants
 * serve as indexes into that array, which getSettings reads. An instance restored from a Parcel
 * carries both the array and a set of separate boolean fields; while parsed is false, getSettings
 * first copies those fields into the array. As an add-card implementation it builds the page
 * address from url and merchantId.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;

public class MpiSettings implements Parcelable, CardWebViewFragment.AddCardImpl {

    /**
     * Values 0 to 7 are the positions parse fills in the settings array, so the constants and
     * those assignments must change together.
     */
    public static final int SELF_OWN_BANK_TO_ACC_AND_CARD = 0;
    public static final int OTHER_CLIENT_OWN_BANK_TO_ACC = 1;
    public static final int OTHER_CLIENT_OWN_BANK_TO_CARD = 2;
    public static final int OTHER_CLIENT_OTHER_BANK_TO_ACC = 3;
    public static final int OTHER_CLIENT_OTHER_BANK_TO_CARD = 4;
    public static final int DEPOSIT_REPLENISHMENT = 5;
    public static final int LOAN_PAYMENT = 6;
    public static final int SERVICE_PAYMENT = 7;
    /**
     * Both keys lie outside the array range; getSettings answers true for them without reading the
     * array.
     */
    public static final int all = 100;
    public static final int canNotUseStoredCard = 101;
    public static final Creator<MpiSettings> CREATOR = new Creator<MpiSettings>() {
        @Override
        public MpiSettings createFromParcel(Parcel source) {
            return new MpiSettings(source);
        }

        @Override
        public MpiSettings[] newArray(int size) {
            return new MpiSettings[size];
        }
    };
    private String url;
    private String merchantId;
    private boolean selfOwnBankToAccAndCard;
    private boolean otherClientOwnBankToAcc;
    private boolean otherClientOwnBankToCard;
    private boolean otherClientOtherBankToAcc;
    private boolean otherClientOtherBankToCard;
    private boolean depositReplenishment;
    private boolean loanPayment;
    private boolean servicePayment;
    /**
     * Eight slots, one per index constant 0 to 7; getSettings needs any other key to be all or
     * canNotUseStoredCard, or the array access throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] settings = new boolean[8];
    /**
     * True only after parse filled the array from JSON; while false, getSettings rebuilds the
     * array from the separate boolean fields on every call.
     */
    private boolean parsed = false;

    private MpiSettings() {
    }

    private MpiSettings(Parcel source) {
        parsed = false;
        url = source.readString();
        merchantId = source.readString();
        // readBooleanArray fills the existing eight-slot array, so the writer must send an array
        // of the same length.
        source.readBooleanArray(settings);
        selfOwnBankToAccAndCard = source.readByte() != 0;
        otherClientOwnBankToAcc = source.readByte() != 0;
        otherClientOwnBankToCard = source.readByte() != 0;
        otherClientOtherBankToAcc = source.readByte() != 0;
        otherClientOtherBankToCard = source.readByte() != 0;
        depositReplenishment = source.readByte() != 0;
        loanPayment = source.readByte() != 0;
        servicePayment = source.readByte() != 0;
        // Restored last; when it comes back true, the array just read is used as is and the
        // separate fields are ignored.
        parsed = source.readByte() != 0;
    }

    /**
     * Enabled means only a non-empty url; merchantId is not checked.
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(url);
    }

    @Override
    public String getFullUrl() {
        // With url pay/form and merchantId 42 the result is pay/form?merchant=42; with url
        // pay/form?x=1 it is pay/form?x=1&merchant=42, because an existing query takes an
        // ampersand instead.
        if (TextUtils.isEmpty(merchantId)) {
            return url;
        } else {
            return url + (url.contains("?") ? "&" : "?") + "merchant=" + merchantId;
        }
    }

    /**
     * Never returns null: a null object or an empty url gives a disabled instance whose flags all
     * stay false and whose parsed stays false.
     */
    protected static MpiSettings parse(JSONObject json) {
        MpiSettings mpi = new MpiSettings();
        if (json == null) {
            return mpi;
        }

        mpi.url = JsonParser.getNullableString(json, "url");
        mpi.merchantId = JsonParser.getNullableString(json, "merchantId");

        // Flags are read only for an enabled configuration, so a disabled one keeps every slot
        // false.
        if (!mpi.isEnabled()) {
            return mpi;
        }

        // The index order here must match the constants, e.g. key LOAN_PAYMENT (6) reads the
        // loanPayment value stored in slot 6.
        mpi.settings[0] = JsonParser.getBoolean(json, "selfOwnBankToAccAndCard");
        mpi.settings[1] = JsonParser.getBoolean(json, "otherClientOwnBankToAcc");
        mpi.settings[2] = JsonParser.getBoolean(json, "otherClientOwnBankToCard");
        mpi.settings[3] = JsonParser.getBoolean(json, "otherClientOtherBankToAcc");
        mpi.settings[4] = JsonParser.getBoolean(json, "otherClientOtherBankToCard");
        mpi.settings[5] = JsonParser.getBoolean(json, "depositReplenishment");
        mpi.settings[6] = JsonParser.getBoolean(json, "loanPayment");
        mpi.settings[7] = JsonParser.getBoolean(json, "servicePayment");
        mpi.parsed = true;
        return mpi;
    }

    /**
     * Example: getSettings(all) is true even when every flag is false, while
     * getSettings(DEPOSIT_REPLENISHMENT) returns slot 5.
     */
    public boolean getSettings(int key) {
        if (!parsed) {
            generateSettingsFromFields();
        }
        return key == all || key == canNotUseStoredCard || settings[key];
    }

    /**
     * The separate fields are assigned only by the Parcel constructor, so for an instance made by
     * parse with an empty url they are all false and the copy keeps every slot false.
     */
    private void generateSettingsFromFields() {
        settings[SELF_OWN_BANK_TO_ACC_AND_CARD] = selfOwnBankToAccAndCard;
        settings[OTHER_CLIENT_OWN_BANK_TO_ACC] = otherClientOwnBankToAcc;
        settings[OTHER_CLIENT_OWN_BANK_TO_CARD] = otherClientOwnBankToCard;
        settings[OTHER_CLIENT_OTHER_BANK_TO_ACC] = otherClientOtherBankToAcc;
        settings[OTHER_CLIENT_OTHER_BANK_TO_CARD] = otherClientOtherBankToCard;
        settings[DEPOSIT_REPLENISHMENT] = depositReplenishment;
        settings[LOAN_PAYMENT] = loanPayment;
        settings[SERVICE_PAYMENT] = servicePayment;
    }

    /**
     * This and the next two methods give fixed answers to the add-card interface: not an inner
     * operation, a write-off, and saving the added card allowed; none depends on parsed data.
     */
    @Override
    public boolean isInner() {
        return false;
    }

    @Override
    public boolean isWriteOff() {
        return true;
    }

    @Override
    public boolean allowSaveAddedCard() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor: two strings, the array, eight flag
        // bytes, then parsed.
        dest.writeString(url);
        dest.writeString(merchantId);
        dest.writeBooleanArray(settings);
        dest.writeByte((byte) (selfOwnBankToAccAndCard ? 1 : 0));
        dest.writeByte((byte) (otherClientOwnBankToAcc ? 1 : 0));
        dest.writeByte((byte) (otherClientOwnBankToCard ? 1 : 0));
        dest.writeByte((byte) (otherClientOtherBankToAcc ? 1 : 0));
        dest.writeByte((byte) (otherClientOtherBankToCard ? 1 : 0));
        dest.writeByte((byte) (depositReplenishment ? 1 : 0));
        dest.writeByte((byte) (loanPayment ? 1 : 0));
        dest.writeByte((byte) (servicePayment ? 1 : 0));
        dest.writeByte((byte) (parsed ? 1 : 0));
    }

}
