/*
 * Holds a nullable key and value string pair that can be passed between Android components through
 * a Parcel.
 */
package ru.taltavia.faktura.multibank.ui.fragment.stories_fragment

import android.os.Parcel
import android.os.Parcelable

data class ParcelablePair(
    val key: String?,
    var value: String?,
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, key first and then value;
     * changing either order would swap them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ParcelablePair> {
        override fun createFromParcel(parcel: Parcel): ParcelablePair =
            ParcelablePair(parcel)

        override fun newArray(size: Int): Array<ParcelablePair?> = arrayOfNulls(size)
    }
}
