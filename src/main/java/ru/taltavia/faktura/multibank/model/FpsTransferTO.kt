/*
 * Carries an optional MobileOrderFormType that is built from JSON through
 * MobileOrderFormType.parse and can be passed as a Parcelable. writeToParcel first writes a flag
 * int (1 when a type is present, 0 when not) and then the enum name only if a type is present.
 * CREATOR reads the flag before the name, so both sides must keep the same order.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class FpsTransferTO(val orderFormType: MobileOrderFormType?) : Parcelable {
    constructor(input: JSONObject) : this(MobileOrderFormType.parse(input))

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val type = orderFormType
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {

        /**
         * Returns null for null JSON instead of building an object.
         */
        @JvmStatic
        fun parse(fpsTransferTO: JSONObject?) = if (fpsTransferTO == null) null else FpsTransferTO(fpsTransferTO)

        @JvmField
        val CREATOR: Parcelable.Creator<FpsTransferTO> =
                object : Parcelable.Creator<FpsTransferTO> {
                    override fun createFromParcel(parcel: Parcel): FpsTransferTO {
                        return FpsTransferTO(if (parcel.readInt() != 0) {
                            // This runs only when the flag is nonzero; valueOf throws if the
                            // stored name matches no constant.
                            MobileOrderFormType.valueOf(parcel.readString() as String)
                        } else null)
                    }

                    override fun newArray(size: Int): Array<FpsTransferTO?> {
                        return arrayOfNulls<FpsTransferTO>(size)
                    }
                }
    }
}
