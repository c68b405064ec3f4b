/*
 * Holds a VADS transfer that is read from a JSON object and passed between components as a
 * Parcelable. The form type and icon may be null. writeToParcel and Creator must handle the fields
 * in the same order, or later reads land on the wrong values.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

class VadsTransferTO(val orderFormType: MobileOrderFormType?,
                     val payeeBank: String,
                     val icon: BankIcon?,
                     val pam: String,
                     val phoneNumber: String
) : Parcelable {

    /**
     * The form type is parsed from this whole object rather than a nested key; the icon comes from
     * the nested icon object, which optJSONObject gives as null when it is absent.
     */
    constructor(input: JSONObject) : this(
            MobileOrderFormType.parse(input),
            JsonParser.getNullableString(input, "payeeBank"),
            BankIcon.parse(input.optJSONObject("icon")),
            JsonParser.getNullableString(input, "pam"),
            JsonParser.getNullableString(input, "phoneNumber")
    )


    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 1 flag followed by the enum name, or a lone 0, marks whether a form type follows.
        if (orderFormType != null) {
            parcel.writeInt(1)
            parcel.writeString(orderFormType.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(payeeBank)
        // writeParcelable stores the icon's class with its data, so readParcelable needs a class
        // loader to rebuild it.
        parcel.writeParcelable(icon, flags)
        parcel.writeString(pam)
        parcel.writeString(phoneNumber)
    }

    class Creator : Parcelable.Creator<VadsTransferTO> {
        override fun createFromParcel(parcel: Parcel): VadsTransferTO {
            return VadsTransferTO(
                    if (parcel.readInt() != 0) {
                        // valueOf rebuilds the enum from the name that writeToParcel wrote.
                        MobileOrderFormType.valueOf(parcel.readString())
                    } else null,
                    parcel.readString(),
                    parcel.readParcelable(VadsTransferTO::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VadsTransferTO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VadsTransferTO> = Creator()

        @JvmStatic
        fun parse(vadsTransferTO: JSONObject?) = vadsTransferTO?.let { VadsTransferTO(it) }

    }

}
