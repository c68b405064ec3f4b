/*
 * A three-state flag read from a JSON field and passed between Android components as a Parcelable.
 * It is written to the parcel by its constant name and read back by that name.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

enum class CollectRequired : Parcelable {
    YES, NO, FORCIBLY;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CollectRequired> = object : Parcelable.Creator<CollectRequired> {
            override fun createFromParcel(`in`: Parcel): CollectRequired {
                // An unknown name makes valueOf throw, and so does a null string, through the
                // not-null assertion.
                return valueOf(`in`.readString()!!)
            }

            override fun newArray(size: Int): Array<CollectRequired?> {
                return arrayOfNulls(size)
            }
        }

        /** Missing or empty value means [NO]. */
        @JvmStatic
        fun parse(input: JSONObject, name: String): CollectRequired {
            val value = JsonParser.getNullableString(input, name)
            return if (value != null && value.isNotEmpty()) {
                // Any non-empty value that is not exactly YES, NO or FORCIBLY, case included,
                // makes valueOf throw.
                valueOf(value)
            } else NO
        }

        @JvmStatic
        fun CollectRequired?.isYesOrForcibly(): Boolean {
            // A null receiver yields false, so callers may test an unset field directly.
            return this != null && (this == YES || this == FORCIBLY)
        }

        @JvmStatic
        fun CollectRequired?.isForcibly(): Boolean {
            return this != null && this == FORCIBLY
        }
    }
}
