/*
 * Flattens currency rates into rows for an expandable list. Each rate yields a title row followed
 * by its course-value rows, and all of them share one group number. Expanding or collapsing then
 * flips isExpend in place on the rows of a group. isShowExpend is a separate per-row flag, set at
 * conversion and cleared by expendAllForever.
 */
package ru.taltavia.faktura.multibank.model

class CurrencyRateMod {

    val isTitle: Boolean
    val currency: Currency
    val cb: Double?
    val isCb: Boolean
    val code: String
    private val mValue: CourseValue?
    val value: CourseValue?
        get() = mValue
    /**
     * Mutable so the companion functions can expand or collapse rows without rebuilding the list.
     */
    var isExpend: Boolean = false
    val groupNumber: Int
    private var mIsExpendAboutStartList: Boolean? = null

    var isShowExpend: Boolean?
        get() = mIsExpendAboutStartList
        set(showExpend) {
            mIsExpendAboutStartList = showExpend
        }

    constructor(isTitle: Boolean, currency: Currency, cb: Double?, isCb: Boolean, code: String, value: CourseValue?, isShowExpend: Boolean?, groupNumber: Int, isExpend: Boolean = false) {
        this.isTitle = isTitle
        this.currency = currency
        this.cb = cb
        this.isCb = isCb
        this.code = code
        mValue = value
        this.isExpend = isExpend
        mIsExpendAboutStartList = isShowExpend
        this.groupNumber = groupNumber
    }

    companion object {

        /** Each rate becomes a title row followed by one row per course value, all sharing a group number. */
        @JvmStatic
        fun convert(currencyRateList: List<CurrencyRate>): ArrayList<CurrencyRateMod> {
            val modList = ArrayList<CurrencyRateMod>()
            var groupNumber = 0
            for (currencyRate in currencyRateList) {
                // The title row carries the first course value. It gets the show-expand flag only
                // for non-CB rates and starts expanded only for CB rates. The pre-increment
                // numbers the groups from 1.
                modList.add(CurrencyRateMod(
                        true,
                        currencyRate.currency,
                        currencyRate.cb,
                        currencyRate.isCb,
                        currencyRate.code ?: "",
                        currencyRate.values?.firstOrNull(),
                        !currencyRate.isCb,
                        ++groupNumber,
                        currencyRate.isCb))
                val values = currencyRate.values
                if (values != null) {
                    var i = 0
                    for (value in values) {
                        modList.add(CurrencyRateMod(
                                false, currencyRate.currency, currencyRate.cb,
                                currencyRate.isCb,
                                currencyRate.code ?: "",
                                value,
                                if (i == 0) values.size > 1 else false,
                                groupNumber,
                                values.size == 1))
                        i += 1
                    }
                }
            }
            return modList
        }

        /**
         * Mutates the rows and returns the same list. A group number that matches no row changes
         * nothing.
         */
        @JvmStatic
        fun expendGroup(groupNumber: Int, isExpend: Boolean, currencyRateList: ArrayList<CurrencyRateMod>): ArrayList<CurrencyRateMod> {
            for (currencyRateMod in currencyRateList) {
                if (currencyRateMod.groupNumber == groupNumber) {
                    currencyRateMod.isExpend = isExpend
                }
            }
            return currencyRateList
        }

        @JvmStatic
        fun expendAllForever(currencyRateList: ArrayList<CurrencyRateMod>): ArrayList<CurrencyRateMod> {
            for (currencyRateMod in currencyRateList) {
                val currencyRateMod1 = currencyRateMod
                currencyRateMod1.isExpend = true
                currencyRateMod1.isShowExpend = false
            }
            return currencyRateList
        }
    }
}
