/*
 * Lists three order form types. They pass through a Parcel as their constant name and are read
 * from JSON under the orderFormType key.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

enum class MobileOrderFormType : Parcelable {

    TRANSFER_OTHER_PHONE_INSIDE_BANK,
    TRANSFER_OTHER_OTHER_BANK_PHONE,
    CARD2CARD_PHONE;

    override fun describeContents() = 0

    /**
     * Only the constant name is written, so CREATOR rebuilds it with valueOf, and renaming a
     * constant changes what is written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MobileOrderFormType> = object : Parcelable.Creator<MobileOrderFormType> {
            // valueOf throws IllegalArgumentException if the string matches no constant.
            override fun createFromParcel(source: Parcel): MobileOrderFormType = valueOf(source.readString()!!)

            override fun newArray(size: Int): Array<MobileOrderFormType?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun parse(json: JSONObject): MobileOrderFormType? {
            val name = JsonParser.getNullableString(json, "orderFormType")
            // A missing or empty orderFormType gives null, but any other unknown string makes
            // valueOf throw instead of returning null.
            return if (name.isNullOrEmpty()) null else valueOf(name!!)
        }
    }
}
