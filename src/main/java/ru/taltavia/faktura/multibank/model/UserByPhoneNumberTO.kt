/*
 * Groups three transfer objects that may each be null, built from the nested keys of one JSON
 * object and passed between Android components as a Parcelable. Each object is written after a
 * presence flag, so writeToParcel and Creator must keep the same order: inside-bank, FPS, then
 * VADS.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class UserByPhoneNumberTO(private val insideBankTransfer: InsideBankTransferTO?,
                          private val fpsTransfer: FpsTransferTO?,
                          private val vadsTransfer: VadsTransferTO?) : Parcelable {

    fun getInsideBankTransfer() = insideBankTransfer

    fun getFpsTransfer() = fpsTransfer

    fun getVadsTransfer() = vadsTransfer

    /**
     * optJSONObject yields null for a missing or non-object key, so each nested parse receives
     * null in that case.
     */
    constructor(input: JSONObject) : this(
            InsideBankTransferTO.parse(input.optJSONObject("insideBankTransfer")),
            FpsTransferTO.parse(input.optJSONObject("fpsTransfer")),
            VadsTransferTO.parse(input.optJSONObject("vadsTransfer"))
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 and then the nested object, or writes only 0, so the reader can tell an absent
        // transfer from data.
        if (insideBankTransfer != null) {
            parcel.writeInt(1)
            insideBankTransfer.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (fpsTransfer != null) {
            parcel.writeInt(1)
            fpsTransfer.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (vadsTransfer != null) {
            parcel.writeInt(1)
            vadsTransfer.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<UserByPhoneNumberTO> {
        /**
         * Reads each flag in the order writeToParcel wrote them; for example, flags 0, 1, 0 give
         * only an FPS transfer.
         */
        override fun createFromParcel(parcel: Parcel): UserByPhoneNumberTO = UserByPhoneNumberTO(
                if (parcel.readInt() != 0) InsideBankTransferTO.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) FpsTransferTO.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) VadsTransferTO.CREATOR.createFromParcel(parcel) else null
        )

        override fun newArray(size: Int): Array<UserByPhoneNumberTO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UserByPhoneNumberTO> = Creator()

        @JvmStatic
        fun parse(userByPhoneNumberTO: JSONObject?) = userByPhoneNumberTO?.let { UserByPhoneNumberTO(it) }

    }

}
