/*
 * POST request for a token, with the selected bank's id as its only parameter. The companion holds
 * the Bundle key names for token fields. The class holds no state of its own, so parceling writes
 * only a marker int and recreation builds a fresh instance.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.network.impl.NetworkConnection

class GetExchangeTokenRequest : Request(GetExchangeTokenRequest.URL, NetworkConnection.Method.POST) {

    init {
        // Read at construction, including recreation from a Parcel, so the bank selected at that
        // moment is used.
        appendParameter("bankId", BanksHelper.getSelectedBankId())
    }

    companion object {

        private const val URL = "json/someTokenRequest"

        const val  ACCESS_TOKEN = "access_token"
        const val REFRESH_TOKEN = "refresh_token"
        const val  EXPIRES_IN = "expires_in"
        const val REFRESH_EXPIRES_IN = "refresh_expires_in"

        @JvmField
        val CREATOR: Parcelable.Creator<GetExchangeTokenRequest> = object : Parcelable.Creator<GetExchangeTokenRequest> {

            override fun createFromParcel(parcel: Parcel): GetExchangeTokenRequest? {
                val ignored = parcel.readInt()
                // Returns null when the marker is 0. writeToParcel always writes 1, so a parcel
                // written by this class always yields an instance.
                return if (ignored != 0) GetExchangeTokenRequest() else null
            }

            override fun newArray(size: Int): Array<GetExchangeTokenRequest?> = arrayOfNulls(size)
        }
    }

    /**
     * processErrors runs before the Bundle is built. Of the four key constants, only REFRESH_TOKEN
     * is put, with a fixed string value.
     */
    override fun parse(jsonString: String?): Bundle? {
        ErrorHandler.processErrors(jsonString)
        val bundle = Bundle()
        bundle.putString(REFRESH_TOKEN, "token_shmoken")
        return bundle
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(1)
    }
}
