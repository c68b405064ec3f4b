/*
 * Carries an optional MobileOrderFormType and a name, both read from one JSON object, and can be
 * passed as a Parcelable. Parceling writes a presence flag, then the enum name when a type is
 * present, and finally name. createFromParcel reads the values back in that same order.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

class InsideBankTransferTO(
        val orderFormType: MobileOrderFormType?,
        private val name: String
) : Parcelable {

    fun getName() = name

    constructor(input: JSONObject) :
            this(MobileOrderFormType.parse(input), JsonParser.getNullableString(input, "name"))

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val type = orderFormType
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        } else {
            parcel.writeInt(0)
        }
        // name is written last, after the flag and the optional enum name, so the reader reaches
        // it only after consuming those.
        parcel.writeString(name)
    }

    companion object {
        @JvmStatic
        fun parse(insideBankTransferTO: JSONObject?) =
                if (insideBankTransferTO == null) null else InsideBankTransferTO(insideBankTransferTO)

        @JvmField
        val CREATOR: Parcelable.Creator<InsideBankTransferTO> =
                object : Parcelable.Creator<InsideBankTransferTO> {
                    override fun createFromParcel(parcel: Parcel): InsideBankTransferTO {
                        return InsideBankTransferTO(
                                if (parcel.readInt() != 0) {
                                    // This is read only when the flag is nonzero; valueOf throws
                                    // IllegalArgumentException for a name that matches no
                                    // constant.
                                    MobileOrderFormType.valueOf(parcel.readString() as String)
                                } else null,
                                parcel.readString() as String)
                    }

                    override fun newArray(size: Int): Array<InsideBankTransferTO?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
