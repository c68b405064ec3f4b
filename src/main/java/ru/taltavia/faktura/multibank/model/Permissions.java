/*
 * Holds twelve yes/no flags for the actions and options that are open, read from a JSON object and
 * passed between Android components as a Parcelable. parse fills either a given instance or a new
 * one from the JSON. The Parcel constructor and writeToParcel move the flags as one byte each in
 * the same fixed order, so a flag added or moved in one must be matched in the other. The class
 * has no setters, so only parse and the Parcel constructor assign flags.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Permissions implements Parcelable {
    private boolean canPay;
    private boolean debitAvailable;
    private boolean creditAvailable;
    private boolean canDepositExchange;
    private boolean canTransferToOtherBanks;
    private boolean canTransferToOtherClients;
    private boolean canPayFsgAndZk;
    private boolean canDoStatement;
    private boolean onlineRateAvailable;
    private boolean canUpdateLoanInfo;
    private boolean closeEnabled;
    private boolean onlineRateViaPartnerAvailable;

    /**
     * Android finds this factory by the field name CREATOR and uses it to rebuild instances
     * through the private Parcel constructor.
     */
    public static final Creator<Permissions> CREATOR = new Creator<Permissions>() {
        @Override
        public Permissions createFromParcel(Parcel in) {
            return new Permissions(in);
        }

        @Override
        public Permissions[] newArray(int size) {
            return new Permissions[size];
        }
    };

    /**
     * All flags start false. parse uses this constructor when it is given no instance.
     */
    protected Permissions() {
    }

    /**
     * Bytes are read in the order writeToParcel writes them. Any byte other than 1 reads as false.
     */
    private Permissions(Parcel in) {
        canPay = in.readByte() == 1;
        debitAvailable = in.readByte() == 1;
        creditAvailable = in.readByte() == 1;
        canDepositExchange = in.readByte() == 1;
        canTransferToOtherBanks = in.readByte() == 1;
        canTransferToOtherClients = in.readByte() == 1;
        canPayFsgAndZk = in.readByte() == 1;
        canDoStatement = in.readByte() == 1;
        onlineRateAvailable = in.readByte() == 1;
        canUpdateLoanInfo = in.readByte() == 1;
        closeEnabled = in.readByte() == 1;
        onlineRateViaPartnerAvailable = in.readByte() == 1;
    }

    /**
     * Fills and returns the instance passed in, creating one when it is null. With null JSON the
     * instance comes back unchanged, so a new one has every flag false.
     */
    protected static Permissions parse(Permissions in, final JSONObject json) {
        if (in == null) {
            in = new Permissions();
        }

        if (json == null) {
            return in;
        }

        // optBoolean yields false for a missing key. A reused instance therefore gets false for an
        // absent flag rather than keeping its earlier value.
        in.canPay = json.optBoolean("canPay");
        in.debitAvailable = json.optBoolean("debitAvailable");
        in.creditAvailable = json.optBoolean("creditAvailable");
        in.canDepositExchange = json.optBoolean("canDepositExchange");
        in.canTransferToOtherBanks = json.optBoolean("canTransferToOtherBanks");
        in.canTransferToOtherClients = json.optBoolean("canTransferToOtherClients");
        in.canPayFsgAndZk = json.optBoolean("canPayFsgAndZk");
        in.canDoStatement = json.optBoolean("canDoStatement");
        in.onlineRateAvailable = json.optBoolean("onlineRateAvailable");
        in.canUpdateLoanInfo = json.optBoolean("canUpdateLoanInfo");
        in.closeEnabled = json.optBoolean("closeEnabled");
        in.onlineRateViaPartnerAvailable = json.optBoolean("onlineRateViaPartnerAvailable");

        return in;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only booleans and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as 1 or 0, in exactly the order the Parcel constructor reads them.
        dest.writeByte((byte) (canPay ? 1 : 0));
        dest.writeByte((byte) (debitAvailable ? 1 : 0));
        dest.writeByte((byte) (creditAvailable ? 1 : 0));
        dest.writeByte((byte) (canDepositExchange ? 1 : 0));
        dest.writeByte((byte) (canTransferToOtherBanks ? 1 : 0));
        dest.writeByte((byte) (canTransferToOtherClients ? 1 : 0));
        dest.writeByte((byte) (canPayFsgAndZk ? 1 : 0));
        dest.writeByte((byte) (canDoStatement ? 1 : 0));
        dest.writeByte((byte) (onlineRateAvailable ? 1 : 0));
        dest.writeByte((byte) (canUpdateLoanInfo ? 1 : 0));
        dest.writeByte((byte) (closeEnabled ? 1 : 0));
        dest.writeByte((byte) (onlineRateViaPartnerAvailable ? 1 : 0));
    }

    public boolean isCanPay() {
        return canPay;
    }

    public boolean isDebitAvailable() {
        return debitAvailable;
    }

    public boolean isCreditAvailable() {
        return creditAvailable;
    }

    public boolean isCanDepositExchange() {
        return canDepositExchange;
    }

    public boolean isCanPayFsgAndZk() {
        return canPayFsgAndZk;
    }

    public boolean isCanDoStatement() {
        return canDoStatement;
    }

    public boolean isOnlineRateAvailable() {
        return onlineRateAvailable;
    }

    public boolean isCanUpdateLoanInfo() {
        return canUpdateLoanInfo;
    }

    public boolean isCanTransferToOtherBanks() {
        return canTransferToOtherBanks;
    }

    public boolean isCanTransferToOtherClients() {
        return canTransferToOtherClients;
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public boolean isOnlineRateViaPartnerAvailable() {
        return onlineRateViaPartnerAvailable;
    }
}
