/*
 * Holds a calculated amount, period and income, all nullable. It is built either from JSON or from
 * a Parcel. writeToParcel and the Parcel constructor must handle the three fields in the same
 * order. The companion object named CREATOR gives Android the static factory it needs to rebuild
 * instances.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

data class ProfitabilityInfo(
        val calcAmount: Double?,
        val calcPeriod: Int?,
        val amountOfIncome: Double?
) : Parcelable {

    /**
     * Fields are read in the order writeToParcel writes them; readValue returns boxed values, so a
     * null written for any field comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Double::class.java.classLoader) as? Double
    )

    constructor(input: JSONObject) : this(
            JsonParser.getNullableDouble(input, "calcAmount"),
            JsonParser.getNullableInteger(input, "calcPeriod"),
            JsonParser.getNullableDouble(input, "amountOfIncome")
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeValue keeps nulls; reordering these calls without changing the Parcel constructor would
     * swap calcAmount and amountOfIncome.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(calcAmount)
        dest.writeValue(calcPeriod)
        dest.writeValue(amountOfIncome)
    }

    companion object CREATOR : Parcelable.Creator<ProfitabilityInfo> {
        override fun createFromParcel(parcel: Parcel): ProfitabilityInfo {
            return ProfitabilityInfo(parcel)
        }

        /**
         * Elements start as null.
         */
        override fun newArray(size: Int): Array<ProfitabilityInfo?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun parse(profitabilityInfo: JSONObject?): ProfitabilityInfo? {
            // A null JSON object yields null.
            return profitabilityInfo?.let { ProfitabilityInfo(it) }
        }
    }
}
