/*
 * Keeps the last MainPageInfo given to it and, each time a totals property is read, searches that
 * object's totals list for the entry of the requested type.
 */
package ru.taltavia.faktura.multibank.storage

import ru.taltavia.faktura.multibank.model.MainPageInfo
import ru.taltavia.faktura.multibank.model.ProductsInfo
import ru.taltavia.faktura.multibank.model.TotalsInfo

class MainPageInfoInteractor : IMainPageInfoInteractor {

    private var mainPageInfo: MainPageInfo? = null

    override fun updateMainPageInfo(mainPageInfo: MainPageInfo) {
        this.mainPageInfo = mainPageInfo
    }

    override val accountTotalsInfo: TotalsInfo?
        get() = getTotalsInfo(ProductsInfo.TypeMode.ACCOUNTS)

    override val depositTotalsInfo: TotalsInfo?
        get() = getTotalsInfo(ProductsInfo.TypeMode.DEPOSITS)

    /**
     * Returns the first entry whose type is the same reference as the argument. For example, with
     * totals [DEPOSITS, ACCOUNTS], accountTotalsInfo returns the second entry. It returns null
     * when no info is stored, the totals are null, or nothing matches.
     */
    private fun getTotalsInfo(type: ProductsInfo.TypeMode): TotalsInfo? {
        mainPageInfo?.totals?.let { totals ->
            for (info in totals) {
                if (info.type === type) {
                    return info
                }
            }
        }
        return null
    }

}
