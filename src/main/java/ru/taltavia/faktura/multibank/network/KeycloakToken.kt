/*
 * Holds the token response fields mapped from JSON by Gson and lets the token travel in a Parcel.
 * writeToParcel and Creator must use the same order: access token, flagged expiry, flagged refresh
 * expiry, refresh token.
 */
package ru.taltavia.faktura.multibank.network

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a response missing any of them still yields an
 * object.
 */
data class KeycloakToken(
    @SerializedName("access_token")
    var accessToken: String? = null,
    @SerializedName("expires_in")
    var expiresIn: Int? = null,
    @SerializedName("refresh_expires_in")
    var refreshExpiresIn: Int? = null,
    @SerializedName("refresh_token")
    var refreshToken: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    // Each nullable Int is preceded by a presence flag (1 = value follows, 0 = null)
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(accessToken)
        if (expiresIn != null) {
            writeInt(1)
            writeInt(expiresIn!!)
        } else writeInt(0)
        if (refreshExpiresIn != null) {
            writeInt(1)
            writeInt(refreshExpiresIn!!)
        } else writeInt(0)
        writeString(refreshToken)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeycloakToken> = Creator()
    }

    class Creator : Parcelable.Creator<KeycloakToken> {
        /**
         * Kotlin evaluates these arguments left to right, so each flag is read before its value,
         * matching the write order. A token with expiresIn 300 and no refresh expiry writes 1,
         * 300, 0, and a 0 flag makes the reader skip the value.
         */
        override fun createFromParcel(source: Parcel): KeycloakToken = KeycloakToken(
            source.readString(),
            if (source.readInt() == 0) null else source.readInt(),
            if (source.readInt() == 0) null else source.readInt(),
            source.readString()
        )
        override fun newArray(size: Int): Array<KeycloakToken?> = arrayOfNulls(size)
    }
}
