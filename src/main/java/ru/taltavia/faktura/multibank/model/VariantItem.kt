/*
 * Holds a numeric value with a mutable selection flag, and the value can be written to and read
 * back from a Parcel.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable

data class VariantItem(val value: Double, var selected: Boolean = false) : Parcelable {
    /**
     * Reads the double and then the byte, mirroring writeToParcel; any nonzero byte means
     * selected.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeDouble(value)
            writeByte(if (selected) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that it compiles to the static field Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<VariantItem> {
        override fun createFromParcel(parcel: Parcel): VariantItem {
            return VariantItem(parcel)
        }

        override fun newArray(size: Int): Array<VariantItem?> {
            return arrayOfNulls(size)
        }
    }
}
