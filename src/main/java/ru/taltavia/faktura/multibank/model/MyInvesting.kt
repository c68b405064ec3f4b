/*
 * Carries a client's investing summary, built from JSON or unpacked from a Parcel. Booleans are
 * parceled as 1/0 ints. Each nullable double is parceled as a 1/0 presence flag followed by the
 * value only when it is present. So writeToParcel and createFromParcel must stay in step field by
 * field, or every later read shifts.
 */
package ru.taltavia.faktura.multibank.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser

data class MyInvesting(
        /**
         * Возвращает признак того кто является клиент инвестором или нет
         */
        val isInvestor: Boolean,
        /**
         * Возвращает название продукта
         */
        val productName: String?,
        /**
         * Возвращает сумму внесенных средств или остаток
         */
        val balance: Double?,
        /**
         * Возвращает процент доходности
         */
        val profitPercent: Double?,
        /**
         * Возвращает признак участия в акции
         */
        val promoEnabled: Boolean,
        /**
         * Возвращает сумму заработка (примерная)
         */
        val profit: Double?
) : Parcelable {
    /**
     * The two flags are read as booleans and the three amounts as nullable doubles, while
     * productName may be null.
     */
    constructor(myInvesting: JSONObject) : this(
            JsonParser.getBoolean(myInvesting, "isInvestor"),
            JsonParser.getNullableString(myInvesting, "productName"),
            JsonParser.getNullableDouble(myInvesting, "balance"),
            JsonParser.getNullableDouble(myInvesting, "profitPercent"),
            JsonParser.getBoolean(myInvesting, "promoEnabled"),
            JsonParser.getNullableDouble(myInvesting, "profit")
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isInvestor) 1 else 0)
        dest.writeString(productName)

        // Example: a balance of 1200.2 writes int 1 then double 1200.2, while a null balance
        // writes only int 0.
        if (balance != null) {
            dest.writeInt(1)
            dest.writeDouble(balance)
        } else {
            dest.writeInt(0)
        }

        if (profitPercent != null) {
            dest.writeInt(1)
            dest.writeDouble(profitPercent)
        } else {
            dest.writeInt(0)
        }

        dest.writeInt(if (promoEnabled) 1 else 0)

        if (profit != null) {
            dest.writeInt(1)
            dest.writeDouble(profit)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MyInvesting> = object : Parcelable.Creator<MyInvesting> {
            override fun createFromParcel(source: Parcel): MyInvesting {
                // Arguments are evaluated left to right, matching the write order. Each readInt
                // flag decides whether a readDouble follows, so a null amount consumes one int and
                // no double.
                return MyInvesting(source.readInt() != 0, source.readString(),
                        if (source.readInt() != 0) source.readDouble() else null,
                        if (source.readInt() != 0) source.readDouble() else null,
                        source.readInt() != 0,
                        if (source.readInt() != 0) source.readDouble() else null)
            }

            override fun newArray(size: Int): Array<MyInvesting?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun parse(myInvesting: JSONObject?): MyInvesting? {
            // A null object gives null rather than an object with default values.
            return if (myInvesting != null) {
                MyInvesting(myInvesting)
            } else null
        }

        @JvmStatic
        fun getTestMyInvest(): MyInvesting {
            return MyInvesting(isInvestor = true, productName = "Best Invest product",
                    balance = 1200.20, profitPercent = 3.52,
                    promoEnabled = true, profit = 3.33)
        }
    }
}
