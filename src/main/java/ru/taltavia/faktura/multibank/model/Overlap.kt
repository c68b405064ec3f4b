/*
 * A PaymentItem holding a description, an optional Uri link and a subcategory. These are parceled
 * in that order by writeToParcel and read back in the same order by the Parcel constructor. It
 * supplies no form fragment and no id.
 */
package ru.taltavia.faktura.multibank.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * subcategory defaults to an empty string when omitted, though an explicit null is still accepted.
 */
class Overlap(val describe: String?, val link: Uri?, val subcategory: String? = "") : PaymentItem {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(Uri::class.java.classLoader),
            parcel.readString())

    /**
     * With a null dest nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        if (dest != null) {
            dest.writeString(describe)
            dest.writeParcelable(link, flags)
            dest.writeString(subcategory)
        }
    }

    /**
     * A null description becomes an empty name, and getTypeName below does the same for
     * subcategory.
     */
    override fun getName(): String {
        return describe ?: ""
    }

    override fun getTypeName(): String {
        return subcategory ?: ""
    }

    override fun describeContents() = 0

    override fun getFormFragment(): Fragment? = null

    override fun getId(): String? = null

    companion object CREATOR : Parcelable.Creator<Overlap> {
        override fun createFromParcel(parcel: Parcel): Overlap {
            return Overlap(parcel)
        }

        override fun newArray(size: Int): Array<Overlap?> {
            return arrayOfNulls(size)
        }
    }
}
