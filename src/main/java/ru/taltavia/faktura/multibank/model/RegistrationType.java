/*
 * Carries two registration flags from a JSON response: whether registration happens outside the
 * app, and whether login recovery is offered. Both are kept in a Parcel as single bytes.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RegistrationType implements Parcelable {
    public static final Creator<RegistrationType> CREATOR = new Creator<RegistrationType>() {
        @Override
        public RegistrationType createFromParcel(Parcel in) {
            return new RegistrationType(in);
        }

        @Override
        public RegistrationType[] newArray(int size) {
            return new RegistrationType[size];
        }
    };

    private final boolean outerRegistration;
    private final boolean recoverLogin;

    /**
     * A null object, or a missing key, gives false, since optBoolean defaults to false.
     */
    public RegistrationType(JSONObject jsonObject) {
        this.outerRegistration = jsonObject != null && jsonObject.optBoolean("outerRegistration");
        this.recoverLogin = jsonObject != null && jsonObject.optBoolean("recoverLogin");
    }

    public boolean isOuterRegistration() {
        return outerRegistration;
    }

    protected RegistrationType(Parcel in) {
        // Only a byte equal to 1 reads as true, which matches the 1 or 0 written by writeToParcel.
        outerRegistration = in.readByte() == 1;
        recoverLogin = in.readByte() == 1;
    }

    public boolean isRecoverLogin() {
        return recoverLogin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (outerRegistration ? 1 : 0));
        dest.writeByte((byte) (recoverLogin ? 1 : 0));
    }
}
