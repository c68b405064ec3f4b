/*
 * Models an agreement flag with read-only state and text, built from JSON or from a Parcel. The
 * JSON constructor fills the fields, parse returns null for a null object, and Creator rebuilds
 * the object from a Parcel in the order writeToParcel wrote it.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

data class Agreement(val value: Boolean, val readOnly: Boolean, val text: String) : Parcelable {
    constructor(input: JSONObject) : this(
        value = JsonParser.getBoolean(input, "value"),
        readOnly = JsonParser.getBoolean(input, "readOnly"),
        text = JsonParser.getNullableString(input, "text") ?: ""
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are written as the ints 1 or 0, and the fields must be read back in this same
        // order.
        parcel.writeInt(if (value) 1 else 0)
        parcel.writeInt(if (readOnly) 1 else 0)
        parcel.writeString(text)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Agreement> = Creator()

        @JvmStatic
        fun parse(input: JSONObject?): Agreement? {
            return if (input == null) null else Agreement(input)
        }
    }

    class Creator : Parcelable.Creator<Agreement> {
        override fun createFromParcel(input: Parcel): Agreement {
            return Agreement(input.readInt() != 0, input.readInt() != 0, input.readString()!!)
        }

        override fun newArray(size: Int): Array<Agreement?> {
            return arrayOfNulls(size)
        }
    }
}
